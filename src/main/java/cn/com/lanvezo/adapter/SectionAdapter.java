/*
 * Lists films as rows, each with a thumbnail, a name and a click-count label. Data comes from the
 * constructor or setDataList and is read directly from filmList, with a null list giving zero
 * rows. Thumbnails follow the same path as in FilmAdapter. A locally cached bitmap for the picture
 * URL is used when present. Otherwise a Volley-based download fills the ImageView and the URL is
 * handed to FileUtils for local caching.
 */
package cn.com.lanvezo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanvezo.R;
import cn.com.lanvezo.bean.FilmBean;
import cn.com.lanvezo.util.FileUtils;
import cn.com.lanvezo.util.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends ArrayAdapter<Object>{
	
	private Activity activity;
	private List<FilmBean> filmList;
	private ImageDownload imageDownload;
	
	/**
	 * Leaves filmList null, so getCount returns 0 until setDataList supplies a list.
	 */
	public SectionAdapter(Activity activity) {
		super(activity, 0);
		this.activity = activity;
	}
	
	public SectionAdapter(Activity activity, List<FilmBean> beans) {
		super(activity, 0);
		this.activity = activity;
		this.filmList = beans;
	}

	@Override
	public int getCount() {
		return filmList == null ? 0 : filmList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getPosition(Object item) {
		return super.getPosition(item);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only newly inflated rows look up their child views. Recycled rows reuse the holder
		// stored in the tag.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.adapter_section_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
			viewHolder.tvSectionTitle = (TextView) view.findViewById(R.id.tvSectionTitle);
			viewHolder.tvClickCount = (TextView) view.findViewById(R.id.tvClickCount);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		FilmBean bean = filmList.get(position);
		viewHolder.tvSectionTitle.setText(bean.name);
		// The label is a fixed prefix followed by the click count, joined as text.
		viewHolder.tvClickCount.setText("点击次数："+bean.clickCount);
		// The cache lookup runs on every bind, including recycled rows, so each row checks the
		// cache for the film now at its position.
		Bitmap cachedImg =  FileUtils.getCacheImg(activity, bean.pictureUrl, true);
		if (null != cachedImg) {
			viewHolder.ivThumbnail.setImageBitmap(cachedImg);
			Log.i("vs.getImage()", "load local image");
		} else {
			imageDownload = new ImageDownload(activity, bean.pictureUrl, viewHolder.ivThumbnail, R.drawable.icon_default, R.drawable.icon_default);
			imageDownload.loadImageByVolley();
			List<String> listImageUrls = new ArrayList<String>();
			listImageUrls.add(bean.pictureUrl);
			FileUtils.cacheImageToLocal(activity, listImageUrls);
		}
		return view;
	}
	
	static class ViewHolder {
		ImageView ivThumbnail;
		TextView tvSectionTitle;
		TextView tvClickCount;
	}
	
	/**
	 * Only the reference changes, since notifyDataSetChanged is not called here. The caller must
	 * refresh the list view afterwards.
	 */
	public void setDataList(List<FilmBean> filmList) {
		this.filmList = filmList;
	}
	
}
