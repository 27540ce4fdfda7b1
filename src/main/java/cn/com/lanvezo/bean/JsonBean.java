/*
 * Flat holder of string fields for one item, including its column. It does not implement
 * Serializable.
 */
package cn.com.lanvezo.bean;

public class JsonBean {
	public String name;
	public String desc;
	public String pictureUrl;
	public String type;
	public String episode;
	public String videoUrl;
	public String price;
	public String column;
}
