/*
 * Serializable group of films under one integer type. filmList starts empty rather than null.
 */
package cn.com.lanvezo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public List<FilmBean> filmList = new ArrayList<FilmBean>();
}
