/*
 * Builds the home screen's rows, one per MainBean, where each row shows a group title and a
 * single-row GridView of that group's films. The constructor reads the screen width once, and
 * getView uses it to give each film a quarter of the screen. Each row's grid gets a new
 * FilmAdapter over the bean's film list, plus a click listener that opens PlayActivity with the
 * chosen FilmBean in its extras. Data arrives through the constructor or setDataList, and a null
 * list shows as zero rows.
 */
package cn.com.lanvezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.lanvezo.R;
import cn.com.lanvezo.activity.PlayActivity;
import cn.com.lanvezo.bean.FilmBean;
import cn.com.lanvezo.bean.MainBean;

import java.util.List;

public class MainAdapter extends ArrayAdapter<Object>{
	
	private Activity activity;
	private List<MainBean> mainList;
	private int deviceWidth;
	
	/**
	 * Leaves mainList null; getCount returns 0 until setDataList is called.
	 */
	public MainAdapter(Activity activity) {
		this(activity, null);
	}
	
	public MainAdapter(Activity activity, List<MainBean> mainList) {
		super(activity, 0);
		this.activity = activity;
		this.mainList = mainList;
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        // Width in pixels of the default display at construction time. It is not read again later,
        // for example after rotation.
        deviceWidth  = display.widthPixels;
	}

	@Override
	public int getCount() {
		return mainList == null ? 0 : mainList.size() ;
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
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.adapter_home_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
			viewHolder.gvFilm = (GridView) view.findViewById(R.id.gvFilm);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final MainBean bean = mainList.get(position);
		String title = "";
		// Types 1 to 4 select fixed group labels. Any other value leaves the title empty.
		if (bean.type == 1) {
			title = "热播";
		} else if(bean.type == 2) {
			title = "新番";
		} else if(bean.type == 3) {
			title = "电影";
		} else if(bean.type == 4) {
			title = "亲子";
		}
		viewHolder.tvGroupTitle.setText(title);
		ViewGroup.LayoutParams params =  viewHolder.gvFilm.getLayoutParams();
		int count = bean.filmList.size();
		// Each film column gets a quarter of the screen width, minus 8 pixels overall. With 1080
		// px and 3 films this gives 270 * 3 - 8 = 802 px. Integer division happens first, so 1081
		// px also gives 270 per column. Five or more films make the grid wider than the screen.
		params.width  = (deviceWidth / 4) * count - 8;
		viewHolder.gvFilm.setLayoutParams(params);
		// One column per film keeps all of the group's films on a single row.
		viewHolder.gvFilm.setNumColumns(bean.filmList.size());
		// A new FilmAdapter and a new listener are created on every bind, including for recycled
		// rows, so the grid always shows this position's bean.
		FilmAdapter adapter = new FilmAdapter(activity, bean.filmList);
		viewHolder.gvFilm.setAdapter(adapter);
		viewHolder.gvFilm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle bundle = new Bundle();
				// This position indexes the bean's film list, not the outer row. The listener
				// captures the final bean of the row it was bound for.
				FilmBean film = bean.filmList.get(position);
				bundle.putSerializable("BUNDLE_FILM", film);
				Intent intent = new Intent(activity, PlayActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return view;
	}
	
	static class ViewHolder {
		TextView tvGroupTitle;
		GridView gvFilm;
	}
	
	/**
	 * This only swaps the reference and does not call notifyDataSetChanged, so the caller must
	 * trigger a refresh.
	 */
	public void setDataList(List<MainBean> mainList) {
		this.mainList = mainList;
	}
	
}
