/*
 * A mutable tree node with a tag, a text value and an ordered list of children, used as a small
 * keyed store. Lookups go depth-first and ignore case, checking the node itself before its
 * children. get and set both rely on that search, so set updates the first match anywhere in the
 * subtree and otherwise appends a new direct child.
 */
package cn.com.lanvezo.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Element {
	private String mTag = "";
	private String mText = "";
	private List<Element> mChildren = new ArrayList<Element>();

	public Element(String tag) {
		if (tag != null)
			mTag = tag;
	}

	/**
	 * If either argument is null, both tag and text keep their empty defaults.
	 */
	public Element(String tag, String text) {
		if (tag != null && text != null) {
			mTag = tag;
			mText = text;
		}
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		if (tag != null)
			mTag = tag;
	}

	/**
	 * Returns null when nothing matches. A null tag never matches, because equalsIgnoreCase(null)
	 * is false.
	 */
	public Element find(String tag) {
		Element element = null;
		if (mTag.equalsIgnoreCase(tag))
			element = this;
		else {
			if (mChildren != null && !mChildren.isEmpty()) {
				Iterator<Element> iterator = mChildren.iterator();
				while (iterator.hasNext()) {
					element = iterator.next().find(tag);
					if (element != null) {
						break;
					}
				}
			}
		}

		return element;
	}

	public String get(String name) {
		Element id = find(name);

		String ret = "";
		if (id != null) {
			ret = id.getText();
		}

		return ret;
	}

	public void set(String name, String _value) {
		Element childElement = find(name);
		if (childElement == null) {
			mChildren.add(new Element(name, _value));
		} else {
			childElement.setText(_value);
		}
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		if (text != null)
			mText = text;
	}

	public List<Element> getChildren() {
		return mChildren;
	}

	public boolean isLeaf() {
		return (mChildren == null || mChildren.size() == 0);
	}
}
