/*
 * Main screen of a video catalogue. A worker thread fetches a JSON array from Consts.VIDEO_DATA,
 * groups its rows by column into FilmBean lists and downloads the banner bitmaps. It then posts
 * message 0 or 1 to mHandler, which builds the home summary and the swiping banner or shows a
 * network toast. Five tab buttons set the shared index field, and setTabStatus with initMainData
 * or initFilmData shows the matching list. Tapping a banner image or a column row starts
 * PlayActivity with the chosen FilmBean as the Serializable extra "BUNDLE_FILM".
 */
package cn.com.lanvezo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanvezo.R;
import cn.com.lanvezo.adapter.MainAdapter;
import cn.com.lanvezo.adapter.SectionAdapter;
import cn.com.lanvezo.bean.EpisodeBean;
import cn.com.lanvezo.bean.FilmBean;
import cn.com.lanvezo.bean.JsonBean;
import cn.com.lanvezo.bean.MainBean;
import cn.com.lanvezo.netservice.HttpConnect;
import cn.com.lanvezo.util.Consts;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	// 常量
	public static final int NOITEM = -1;

	/**
	 * Selected tab: 0 is home, 1 to 4 equal the MainBean.type values set in initData. It is read
	 * by setTabStatus, initFilmData and the lvFilm click listener.
	 */
	private int index = 0;

	/**
	 * Filled by the worker thread in initData with four column beans of types 1, 2, 3, 4 in that
	 * order. The handler reads it only after the message is sent.
	 */
	private List<MainBean> mainList = new ArrayList<MainBean>();

	// 全局变量
	private Context mContext;

	// 控件变量
	private RelativeLayout rlMore;
	/**
	 * Banner frame, shown on the home tab; viewGroup below receives one dot per banner page.
	 */
	private FrameLayout flRecommend;
	private ViewPager vpImages;
	private TextView tvRecommendTitle;
	private ViewGroup viewGroup;

	// 功能bar按钮
	private Button btnHome, btnHot, btnNew, btnMovie, btnChild;
	private ImageView ivHome, ivHot, ivNew, ivMovie, ivChild;

	// home
	private ListView lvHome;
	/**
	 * Replaced, not cleared, by initHomeData; mainAdapter starts on the initial empty list and
	 * gets each new list through setDataList.
	 */
	private List<MainBean> homeList = new ArrayList<MainBean>();
	private MainAdapter mainAdapter;
	private SectionAdapter sectionAdapter;

	// 详细视频列表
	private ListView lvFilm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this;
		rlMore = (RelativeLayout) findViewById(R.id.rlMore);
		rlMore.setVisibility(View.VISIBLE);

		vpImages = (ViewPager) findViewById(R.id.vpImages);
		flRecommend = (FrameLayout) findViewById(R.id.flRecommend);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		tvRecommendTitle = (TextView) findViewById(R.id.tvRecommendTitle);

		btnHome = (Button) findViewById(R.id.btnHome);
		btnHot = (Button) findViewById(R.id.btnHot);
		btnNew = (Button) findViewById(R.id.btnNew);
		btnMovie = (Button) findViewById(R.id.btnMovie);
		btnChild = (Button) findViewById(R.id.btnChild);

		ivHome = (ImageView) findViewById(R.id.ivHome);
		ivHot = (ImageView) findViewById(R.id.ivHot);
		ivNew = (ImageView) findViewById(R.id.ivNew);
		ivMovie = (ImageView) findViewById(R.id.ivMovie);
		ivChild = (ImageView) findViewById(R.id.ivChild);

		lvHome = (ListView) findViewById(R.id.homeListView);
		lvFilm = (ListView) findViewById(R.id.contentListView);

		// index is still 0 here, so the home list and banner are shown before any data arrives.
		setTabStatus();

		rlMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-tapping the current tab does nothing. index must be assigned before
				// setTabStatus and initFilmData, because both read it.
				if (index != 0) {
					index = 0;
					setTabStatus();
					initMainData();
				}
			}
		});

		btnHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != 1) {
					index = 1;
					setTabStatus();
					// Before loading finishes mainList is empty, so initFilmData finds no column
					// and the list keeps its current data.
					initFilmData();
				}
			}
		});

		btnNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != 2) {
					index = 2;
					setTabStatus();
					initFilmData();
				}
			}

		});

		btnMovie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != 3) {
					index = 3;
					setTabStatus();
					initFilmData();
				}
			}
		});

		btnChild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != 4) {
					index = 4;
					setTabStatus();
					initFilmData();
				}
			}
		});
		// Creates mainAdapter before initData starts, so it exists when message 0 calls
		// mainAdapter.setDataList.
		initMainData();

		// 加载数据
		initData();

		lvFilm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks the column list whose type equals the current tab; position is assumed to
				// index the same list that initFilmData gave the adapter.
				List<FilmBean> filmList = new ArrayList<FilmBean>();
				for (MainBean bean : mainList) {
					if (index == bean.type) {
						filmList = bean.filmList;
						break;
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("BUNDLE_FILM", filmList.get(position));
				Intent intent = new Intent(MainActivity.this, PlayActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	// 下载图片
	private Bitmap returnBitMap(String url) {
		// Blocking network download, so it is only called from the worker thread through
		// initBitmap. A malformed URL or an IOException yields null, and decodeStream also gives
		// null for data it cannot decode.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 地址无效时没有图片
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * One entry per film in the same order, so bitmaps[i] belongs to reList.get(i); entries may be
	 * null.
	 */
	private Bitmap[] initBitmap(List<FilmBean> reList) {
		Bitmap[] bitmaps = new Bitmap[reList.size()];

		for (int i = 0; i < reList.size(); i++) {
			bitmaps[i] = returnBitMap(reList.get(i).pictureUrl);
		}

		return bitmaps;
	}

	/**
	 * Dot indicators and banner pages, built in initRecommendParts; imagBitmapArray is written by
	 * the worker before message 0 is sent.
	 */
	private ImageView[] tips;
	private ImageView[] mImageViews;
	private Bitmap[] imagBitmapArray;

	private void initRecommendParts(Bitmap[] BitmapArray) {
		// Without feature films there are no pages, dots or title to show.
		if (BitmapArray.length == 0) {
			return;
		}
		// 上1部分的提示
		tips = new ImageView[BitmapArray.length];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;

			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.icon_current_pic);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon_normal_pic);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			viewGroup.addView(imageView, layoutParams);// Add tip to viewgroup
		}
		// 上1部分的图片
		mImageViews = new ImageView[BitmapArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			Drawable drawable = new BitmapDrawable(getResources(), BitmapArray[i]);
			imageView.setBackgroundDrawable(drawable);
			mImageViews[i] = imageView;
			
			// A final copy of i for the listener; it shadows the index field, so a tap opens
			// featureProgrameList entry i rather than anything tied to the tab.
			final int index = i;
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					FilmBean bean = featureProgrameList.get(index);
					
					bundle.putSerializable("BUNDLE_FILM", bean);
					
					Intent intent = new Intent(MainActivity.this, PlayActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		}

		// RecommendAdapter reports Integer.MAX_VALUE pages and maps page p to p % length, so
		// swiping right wraps around. For example, with 3 films page 7 gives 7 % 3 = 1: the second
		// image, dot and title.
		vpImages.setAdapter(new RecommendAdapter());

		vpImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setImageBackground(position % mImageViews.length);
				int slot = position % mImageViews.length;
				tvRecommendTitle.setText(featureProgrameList.get(slot).name);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pager starts at page 0, and the title for that page is set directly here.
		vpImages.setCurrentItem(0);
		tvRecommendTitle.setText(featureProgrameList.get(0).name);
	}

	/**
	 * Marks dot selectItems as current and every other dot as normal; callers pass a value already
	 * reduced modulo the page count.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.icon_current_pic);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon_normal_pic);
			}
		}
	}

	/**
	 * Pager over the shared mImageViews array, where many positions map to the same view through
	 * position % length. destroyItem removes nothing, so views stay attached to the pager. In
	 * instantiateItem, addView on an already-attached view throws and the catch discards it; the
	 * view itself is returned as the page key. isViewFromObject matches page keys to views by
	 * identity.
	 */
	public class RecommendAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Warning：if ImageView is already added into another container, a exception will be throwed. 不能直接将图片加入到目标容器，必须先从宿主容器中移除，才能添加到目标容器
			try {
				((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {
			}
			
			// Returning the view itself as the key is what lets isViewFromObject compare by
			// identity.
			return mImageViews[position % mImageViews.length];
		}

	}

	// 主页
	private void initMainData() {
		// 主界面
		if (mainAdapter == null) {
			// The adapter is created once. Later home-tab taps only toggle visibility through
			// setTabStatus.
			mainAdapter = new MainAdapter(this, homeList);
			lvHome.setAdapter(mainAdapter);
		}
	}

	private void initFilmData() {
		// Created lazily on the first column-tab tap, then reused with new data each time.
		if (sectionAdapter == null) {
			sectionAdapter = new SectionAdapter(this);
			lvFilm.setAdapter(sectionAdapter);
		}
		if (mainList != null) {
			for (MainBean bean : mainList) {
				if (index == bean.type) {
					sectionAdapter.setDataList(bean.filmList);
					sectionAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	// 重新组装数据
	private void initHomeData() {
		// Copies the first four MainBeans into new beans holding at most four films each. For
		// example, a column of 6 films keeps films 0 to 3, a column of 2 keeps both, and a null or
		// empty list adds nothing. It relies on mainList holding four entries, which message 0
		// implies because initData adds all four together.
		homeList = new ArrayList<MainBean>();
		if (mainList != null) {
			for (int i = 0; i < 4; i++) {
				MainBean b = new MainBean();
				MainBean b2 = mainList.get(i);
				b.type = b2.type;
				List<FilmBean> film = b2.filmList;
				if (film != null && film.size() > 0) {
					int size;
					if (film.size() < 4) {
						size = film.size();
					} else {
						size = 4;
					}
					for (int j = 0; j < size; j++) {
						b.filmList.add(film.get(j));
					}
				}
				homeList.add(b);
			}
		}
	}

	private List<JsonBean> jsonList;
	private List<FilmBean> featureProgrameList;
	private String videoDataUrl = Consts.VIDEO_DATA;

	private void initData() {
		// 显示ProgressDialog
		showProgressDialog(mContext, "正在加载数据,请稍后...");
		// Network, JSON parsing and bitmap downloads all run here. Results reach the main thread
		// only through mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg;

				// 开始加载数据
				HttpConnect connect = new HttpConnect();

				String videoDataJson = connect.requestGetData(videoDataUrl);
				// A null reply sends message 1 without setting any list, so the banner is never
				// built.
				if (videoDataJson == null) {
					msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					try {

						jsonList = new ArrayList<JsonBean>();
						// Each element needs all eight string keys, because getString throws on a
						// missing one. Any exception here or in getList lands in catch before the
						// four add calls, leaving mainList empty.
						JSONArray array = new JSONArray(videoDataJson);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							JsonBean bean = new JsonBean();
							bean.desc = obj.getString("desc");
							bean.type = obj.getString("type");
							bean.pictureUrl = obj.getString("pictureUrl");
							bean.name = obj.getString("name");
							bean.episode = obj.getString("episode");
							bean.videoUrl = obj.getString("videoUrl");
							bean.price = obj.getString("price");
							bean.column = obj.getString("column");
							jsonList.add(bean);
						}
						// Rows of this column feed the banner and get type 5 in getList; the four
						// other columns become types 1 to 4, matching the tab indices.
						featureProgrameList = getList(jsonList, "专题片");
						MainBean bean = new MainBean();
						bean.type = 1;
						bean.filmList = getList(jsonList, "热播");
						MainBean bean2 = new MainBean();
						bean2.type = 2;
						bean2.filmList = getList(jsonList, "新番");
						MainBean bean3 = new MainBean();
						bean3.type = 3;
						bean3.filmList = getList(jsonList, "电影");
						MainBean bean4 = new MainBean();
						bean4.type = 4;
						bean4.filmList = getList(jsonList, "亲子");

						mainList.add(bean);
						mainList.add(bean2);
						mainList.add(bean3);
						mainList.add(bean4);
					} catch (Exception e) {
						e.printStackTrace();
						// An empty list, not null, so initBitmap in finally can still take its
						// size.
						featureProgrameList = new ArrayList<FilmBean>();
					} finally {
						// Runs even if parsing threw. The banner bitmaps are also downloaded here,
						// off the main thread, before the message is sent; a reply that could not be
						// parsed leaves no columns and is reported as message 1.
						imagBitmapArray = initBitmap(featureProgrameList);
						msg = new Message();
						msg.what = mainList.isEmpty() ? 1 : 0;
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Keeps rows whose column equals the argument and merges rows with the same name into one
	 * FilmBean, one EpisodeBean per row. For example, rows named A, B, A give two beans in
	 * first-seen order, with A at episode 2 holding two episodes. A later non-empty pictureUrl
	 * replaces the earlier one. The JSON "episode" string is not used; episode counts rows.
	 */
	private List<FilmBean> getList(List<JsonBean> jList, String column) {
		List<FilmBean> fList = new ArrayList<FilmBean>();
		if (jList != null && jList.size() != 0) {
			for (int i = 0; i < jList.size(); i++) {
				if (jList.get(i).column.equals(column)) {
					int mSerachResult = searchFilmBean(fList, jList.get(i).name);
					if (mSerachResult > NOITEM) {
						// 已存在
						FilmBean filmBean = fList.get(mSerachResult);
						filmBean.episode++;
						if (!jList.get(i).pictureUrl.equals("")) {
							filmBean.pictureUrl = jList.get(i).pictureUrl;
						}
						EpisodeBean eBean = new EpisodeBean();
						eBean.videoUrl = jList.get(i).videoUrl;
						eBean.price = jList.get(i).price;
						filmBean.episodeList.add(eBean);
						fList.set(mSerachResult, filmBean);
					} else {
						// 不存在
						FilmBean filmBean = new FilmBean();
						if (jList.get(i).column.equals("热播")) {
							filmBean.type = 1;
						} else if (jList.get(i).column.equals("新番")) {
							filmBean.type = 2;
						} else if (jList.get(i).column.equals("电影")) {
							filmBean.type = 3;
						} else if (jList.get(i).column.equals("亲子")) {
							filmBean.type = 4;
						} else {
							filmBean.type = 5;
						}
						filmBean.pictureUrl = jList.get(i).pictureUrl;
						filmBean.name = jList.get(i).name;
						filmBean.clickCount = 100;
						filmBean.episode = 1;
						filmBean.desc = jList.get(i).desc;
						EpisodeBean episodeBean = new EpisodeBean();
						episodeBean.videoUrl = jList.get(i).videoUrl;
						episodeBean.price = jList.get(i).price;
						filmBean.episodeList.add(episodeBean);
						fList.add(filmBean);
					}
				}

			}
		} else {
			fList = new ArrayList<FilmBean>();
		}
		return fList;
	}

	/**
	 * Linear scan that keeps the last match. getList adds a name only when it is absent, so there
	 * is at most one match. A null list or no match returns NOITEM.
	 */
	private int searchFilmBean(List<FilmBean> filmBeanList, String name) {
		int index = NOITEM;
		if (filmBeanList != null) {
			for (int i = 0; i < filmBeanList.size(); i++) {
				if (filmBeanList.get(i).name.equals(name)) {
					index = i;
				}
			}
			return index;
		} else {
			return index;
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views. For message 0, homeList must be rebuilt before setDataList, and the banner uses the
	 * worker's imagBitmapArray and featureProgrameList. Both cases dismiss the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Success
				initHomeData();

				mainAdapter.setDataList(homeList);
				mainAdapter.notifyDataSetChanged();

				initRecommendParts(imagBitmapArray);
				cancelProgressDialog();
				break;

			case 1:

				// Network failure
				Toast.makeText(getApplicationContext(), "网络异常，请检查您的网络！", Toast.LENGTH_LONG).show();
				cancelProgressDialog();
				break;

			default:
				break;

			}
		}

	};

	/**
	 * Hides all five indicators, then shows the one for index. Column tabs set the banner to GONE
	 * so it takes no space. An index outside 0 to 4 leaves every indicator hidden and the lists
	 * unchanged.
	 */
	private void setTabStatus() {
		ivHome.setVisibility(View.INVISIBLE);
		ivHot.setVisibility(View.INVISIBLE);
		ivNew.setVisibility(View.INVISIBLE);
		ivMovie.setVisibility(View.INVISIBLE);
		ivChild.setVisibility(View.INVISIBLE);

		if (index == 0) {
			ivHome.setVisibility(View.VISIBLE);
			lvHome.setVisibility(View.VISIBLE);
			flRecommend.setVisibility(View.VISIBLE);
			lvFilm.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			ivHot.setVisibility(View.VISIBLE);
			lvHome.setVisibility(View.INVISIBLE);
			flRecommend.setVisibility(View.GONE);
			lvFilm.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			ivNew.setVisibility(View.VISIBLE);
			lvHome.setVisibility(View.INVISIBLE);
			flRecommend.setVisibility(View.GONE);
			lvFilm.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			ivMovie.setVisibility(View.VISIBLE);
			lvHome.setVisibility(View.INVISIBLE);
			flRecommend.setVisibility(View.GONE);
			lvFilm.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			ivChild.setVisibility(View.VISIBLE);
			lvHome.setVisibility(View.INVISIBLE);
			flRecommend.setVisibility(View.GONE);
			lvFilm.setVisibility(View.VISIBLE);
		}
	}

}
