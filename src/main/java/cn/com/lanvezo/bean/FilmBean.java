/*
 * Serializable film record with its list of episodes. episodeList starts as an empty list, so
 * callers can add to it without a null check.
 */
package cn.com.lanvezo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilmBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;	
	public int type;
	public String pictureUrl;
	public int episode;
	public int clickCount;
	public String desc;
	public List<EpisodeBean> episodeList = new ArrayList<EpisodeBean>();
}
