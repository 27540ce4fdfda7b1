/*
 * Supplies grid cells for a list of FilmBean items, each showing the film's name and its picture.
 * The adapter keeps its own list instead of using ArrayAdapter's storage, so getCount, getItem and
 * getView all read filmList directly. getView first tries a locally cached bitmap for the picture
 * URL. When there is none, it starts a Volley-based download into the cell and passes that URL to
 * FileUtils to be cached locally for later binds.
 */
package cn.com.lanvezo.adapter;

import android.content.Context;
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

public class FilmAdapter extends ArrayAdapter<Object> {

	private Context mContext;
	private List<FilmBean> filmList;
	private ImageDownload imageDownload;
	
	/**
	 * The list must be non-null, because getCount calls size() on it without a check. The 0
	 * resource id is never used, since getView inflates its own layout.
	 */
	public FilmAdapter(Context context, List<FilmBean> filmList) {
		super(context, 0);
		this.mContext = context;
		this.filmList = filmList;
	}

	@Override
	public int getCount() {
		return filmList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return filmList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view carries its ViewHolder in its tag, so findViewById runs only when a new
		// cell is inflated.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_film_gird_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivFilm = (ImageView) view.findViewById(R.id.ivFilm);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		FilmBean filmBean = filmList.get(position);
		viewHolder.tvTitle.setText(filmBean.name);
		Bitmap cachedImg =  FileUtils.getCacheImg(mContext, filmBean.pictureUrl, true);
		if (null != cachedImg) {
			viewHolder.ivFilm.setImageBitmap(cachedImg);
			Log.i("vs.getImage()", "load local image");
		} else {
			// Each cache miss overwrites this field, so it only ever holds the most recent
			// download request.
			imageDownload = new ImageDownload(mContext, filmBean.pictureUrl, viewHolder.ivFilm, R.drawable.icon_default, R.drawable.icon_default);
			imageDownload.loadImageByVolley();
			List<String> listImageUrls = new ArrayList<String>();
			listImageUrls.add(filmBean.pictureUrl);
			FileUtils.cacheImageToLocal(mContext, listImageUrls);
		}
		return view;
	}
	
	public static class ViewHolder {
		ImageView ivFilm;
		TextView tvTitle;
	}
	
}
