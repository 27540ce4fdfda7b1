/*
 * Turns an XML string into an Element tree: parseData builds a DOM with the platform parser and
 * hands its root to toElement. toElement recurses into each child element and gathers the node's
 * own text and CDATA pieces. Comments and processing instructions are skipped. Parser errors reach
 * the caller of parseData.
 */
package cn.com.lanvezo.util;

import cn.com.lanvezo.bean.Element;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses an XML document into a tree of Element: each node keeps its tag, its trimmed text and
 * its child elements.
 */
public class DomManager {

	public static Element parseData(String xml) throws Exception {
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return toElement(root);
	}

	private static Element toElement(Node node) {
		Element element = new Element(node.getNodeName());
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				element.getChildren().add(toElement(child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text split around child elements is joined and then trimmed, so <a> x<b/>y </a>
				// gives "xy".
				text.append(child.getNodeValue());
			}
		}
		element.setText(text.toString().trim());
		return element;
	}
}
