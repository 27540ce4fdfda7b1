/*
 * Serializable holder for one episode's price and video URL, both kept as strings.
 */
package cn.com.lanvezo.bean;

import java.io.Serializable;

public class EpisodeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String price;	
	public String videoUrl;
}
