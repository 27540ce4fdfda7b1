/*
 * Shows one film passed in the launch intent and lets the user play its episodes, charging for any
 * episode not yet marked as paid. onCreate finds the views, reads the film and builds the episode
 * grid, then starts the payment SDK and reads item, product and channel data from asset XML. A
 * grid or play-button click must pass a one-second debounce, then either opens the episode URL in
 * an external video player or starts a purchase. A purchase fetches an order id on a worker thread
 * and hands it to handler, which calls MiguSdk.pay. onResult stores a success in shared
 * preferences under the video URL, which isPaid reads back.
 */
package cn.com.lanvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanvezo.R;
import cn.com.lanvezo.bean.Element;
import cn.com.lanvezo.bean.FilmBean;
import cn.com.lanvezo.util.DomManager;
import cn.com.lanvezo.util.FileUtils;
import cn.com.lanvezo.util.ImageDownload;
import cn.com.lanvezo.util.PreferenceHelper;
import cn.com.lanvezo.util.StringUtils;

import com.migu.sdk.api.MiguSdk;
import com.migu.sdk.api.PayCallBack;
import com.migusdk.miguplug.MiguPlugHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayActivity extends BaseActivity implements PayCallBack.IPayCallback {

	private GridView gridView;
	private ArrayList<HashMap<String, Object>> lstButtonItem;
	/**
	 * Episode index of the latest accepted click; miguPay reads it to pick the item to buy.
	 */
	private int position;
	/**
	 * Copy of position taken when a purchase starts, so onResult marks and plays the paid episode
	 * even if a later click changes position.
	 */
	private int payPosition;
	private long lastClickTime = 0;
	private static final long MIN_CLICK_INTERVAL = 1000;// 间隔时间1s
	private SimpleAdapter saImageItems;
	private FilmBean filmBean;
	private ImageDownload imageDownload;
	private ImageView ivMovie;
	private TextView tvMovieInfo;
	private HashMap<String, Object> map;
	private Button btnChoice;
	private Button btnInfo;
	private Button btnPlay;
	private RelativeLayout rlBack;
	private TextView tvTitle;
	private String productId;
	private Element itemList;
	private String channelId;
	private Context mContext;
	/**
	 * Written by the purchase worker thread and cleared in onResult, hence volatile; miguPay
	 * refuses a second purchase while it is true.
	 */
	private volatile boolean isPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_play);
		initViews();
		// initViews must run first, because initBundleData writes into the text and image views it
		// finds.
		initBundleData();
		// Any exception from SDK setup or asset parsing closes the activity after a toast.
		try {
			initSDK();
		} catch (Exception e) {
			Toast.makeText(mContext, "MiguSDK初始化失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initSDK() throws Exception {
		MiguSdk.initializeApp(this, null);
		String payXml = FileUtils.getFromAssets(this, "Charge20.xml");
		Element accouontElement = DomManager.parseData(payXml);
		// The children of itemList are the purchasable items that getItemId and getItemPrice
		// search.
		itemList = accouontElement.find("itemList");
		productId = accouontElement.find("content").get("productId");

		String channelInfoXml = FileUtils.getFromAssets(this, "CHANNEL/channel.xml");
		Element channelInfoElement = DomManager.parseData(channelInfoXml);
		channelId = channelInfoElement.find("content").get("channelId");
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		gridView = (GridView) findViewById(R.id.gvselect);
		rlBack = (RelativeLayout) findViewById(R.id.rl_title_back);
		rlBack.setVisibility(View.VISIBLE);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivMovie = (ImageView) findViewById(R.id.ivMovie);
		tvMovieInfo = (TextView) findViewById(R.id.tvMovieInfo);
		btnChoice = (Button) findViewById(R.id.btnChoice);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		btnPlay = (Button) findViewById(R.id.btnplay);
		btnChoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvMovieInfo.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
				btnChoice.setBackgroundResource(R.drawable.bg_tabtwo_pressed);
				btnInfo.setBackgroundResource(R.drawable.bg_tabtwo_normal);
			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvMovieInfo.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.INVISIBLE);
				btnChoice.setBackgroundResource(R.drawable.bg_tabtwo_normal);
				btnInfo.setBackgroundResource(R.drawable.bg_tabtwo_pressed);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				long currentClickTime = System.currentTimeMillis();
				if (isClickEffective(currentClickTime)) {
					// pos indexes filmBean.episodeList directly, because grid cell i was built
					// from episode i.
					position = pos;
					String videoUrl = filmBean.episodeList.get(position).videoUrl;
					if (isPaid(position)) {
						// A paid episode with a blank URL does nothing on click.
						if (StringUtils.isNotBlank(videoUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(videoUrl), "video/*");
							mContext.startActivity(intent);
						}
					} else {
						miguPay();
					}
				}
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentClickTime = System.currentTimeMillis();
				if (isClickEffective(currentClickTime)) {
					// The play button always targets the first episode.
					position = 0;
					String videoUrl = filmBean.episodeList.get(position).videoUrl;
					if (isPaid(position)) {
						if (StringUtils.isNotBlank(videoUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(videoUrl), "video/*");
							mContext.startActivity(intent);
						}
					} else {
						miguPay();
					}
				}
			}
		});

	}

	/**
	 * Finds the item whose itemId matches this episode's price field, ignoring case, and returns
	 * the item's own itemId spelling; returns null when none matches.
	 */
	private String getItemId(int position) {
		String priceKey = filmBean.episodeList.get(position).price;
		for (int i = 0; i < itemList.getChildren().size(); i++) {
			Element itemElement = itemList.getChildren().get(i);
			if (priceKey.equalsIgnoreCase(itemElement.get("itemId"))) {
				return itemElement.get("itemId");
			}
		}
		return null;
	}

	/**
	 * Returns itemPrice of the first item whose itemId equals the argument ignoring case, or null
	 * when none does.
	 */
	private String getItemPrice(String itemId) {
		for (int i = 0; i < itemList.getChildren().size(); i++) {
			Element itemElement = itemList.getChildren().get(i);
			if (itemId.equalsIgnoreCase(itemElement.get("itemId"))) {
				return itemElement.get("itemPrice");
			}
		}
		return null;
	}

	private void miguPay() {
		if (isPaying) {
			Toast.makeText(mContext, "正在进行支付，请稍后", Toast.LENGTH_SHORT).show();
		} else {
			final String itemId = getItemId(position);
			// The price lookup is skipped when no item matches; a matched item without itemPrice
			// still goes ahead with a null price.
			final String itemPrice = itemId == null ? null : getItemPrice(itemId);
			if (itemId == null) {
				Toast.makeText(mContext, "itemId or itemPrice is null", Toast.LENGTH_SHORT).show();
			} else {
				payPosition = position;
				// getOrderId runs off the UI thread, and its result is passed back through handler
				// so the SDK pay call runs on the thread that created handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						isPaying = true;
						MiguPlugHandler migu = new MiguPlugHandler();
						String orderId = migu.getOrderId(itemId, productId, channelId);

						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("orderId", orderId);
						data.putString("itemId", itemId);
						data.putString("itemPrice", itemPrice);
						message.setData(data);
						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String orderId = data.getString("orderId");
			String curItemId = data.getString("itemId");
			String curPrice = data.getString("itemPrice");
			System.out.println("=====orderId = "+orderId+"curItemId = "+curItemId+"curPrice = "+curPrice);
			MiguSdk.pay(mContext, orderId, curItemId, curPrice, "qwert", "CP0001", PlayActivity.this);
		}
	};

	private void initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			filmBean = (FilmBean) bundle.getSerializable("BUNDLE_FILM");
			tvMovieInfo.setText(filmBean.desc);
			tvTitle.setText(filmBean.name);
			// A cached bitmap is shown at once; otherwise the image loads through Volley with the
			// default icon and its URL is queued for local caching for the next visit.
			Bitmap cachedImg = FileUtils.getCacheImg(mContext, filmBean.pictureUrl, true);
			if (cachedImg != null) {
				ivMovie.setImageBitmap(cachedImg);
			} else {
				imageDownload = new ImageDownload(mContext, filmBean.pictureUrl, ivMovie,
						R.drawable.icon_default, R.drawable.icon_default);
				imageDownload.loadImageByVolley();
				List<String> listImageUrls = new ArrayList<String>();
				listImageUrls.add(filmBean.pictureUrl);
				FileUtils.cacheImageToLocal(mContext, listImageUrls);
			}
			initGridData();
		}
	}

	private void initGridData() {
		// One cell per episode; labels are 1-based, so episode index 0 shows as "1" and is flagged
		// when isPaid finds it bought.
		int num = filmBean.episode;
		lstButtonItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < num; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemButton", String.valueOf(i + 1));
			Boolean isPaid = isPaid(i);
			if (isPaid) {
				map.put("flagButton", "已订");
			} else {
				map.put("flagButton", "");
			}
			lstButtonItem.add(map);
		}
		saImageItems = new SimpleAdapter(this, lstButtonItem, R.layout.adapter_movieselect_item,
				new String[] { "ItemButton", "flagButton" },
				new int[] { R.id.btnselectmovie, R.id.flagitem });
		gridView.setAdapter(saImageItems);

	}

	/**
	 * Reads the Boolean stored under the episode's video URL; onResult writes true there after a
	 * successful purchase.
	 */
	private Boolean isPaid(int i) {
		String videoUrl = filmBean.episodeList.get(i).videoUrl;
		Boolean isPaid = (Boolean) PreferenceHelper.getFromSharedPreferences(videoUrl,
				Boolean.class.getName());
		return isPaid;
	}

	/**
	 * Accepts the first click ever, and any click more than 1000 ms after the previous click,
	 * whether that one was accepted or not, because every call moves lastClickTime. With clicks at
	 * 1000, 1500 and 2600 ms, the first passes, 1500 fails with a 500 ms gap, and 2600 passes with
	 * a 1100 ms gap after 1500.
	 */
	private boolean isClickEffective(long currentClickTime) {
		boolean b = false;
		if (lastClickTime != 0) {
			if (currentClickTime - lastClickTime > MIN_CLICK_INTERVAL) {
				b = true;
				lastClickTime = currentClickTime;
			} else {
				lastClickTime = currentClickTime;
				b = false;
			}
		} else {
			lastClickTime = currentClickTime;
			b = true;
		}
		return b;
	}

	@Override
	protected void dialog() {
		finish();
	}

	@Override
	public void onResult(int resultCode, String statusCode, String message) {
		// Cleared before any result is handled, so a failed or cancelled purchase allows a new
		// attempt.
		isPaying = false;
		String result_log = "";
		switch (resultCode) {
		// Code 1 is success: the purchase is saved before the URL check, then the grid flag is
		// updated and the player opens. Codes 2 and 3 and any other code only build the message
		// that is shown and logged.
		case 1:
			result_log = "购买道具成功";
			String videoUrl = filmBean.episodeList.get(payPosition).videoUrl;
			PreferenceHelper.saveToSharedPreferences(videoUrl, true);
			if (StringUtils.isNotBlank(videoUrl)) {
				lstButtonItem.get(payPosition).put("flagButton", "已订");
				saImageItems.notifyDataSetChanged();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoUrl), "video/*");
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, "视频暂时无法播放", Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
			result_log = "购买道具失败！" + "resultCode：" + resultCode + " statusCode：" + statusCode
					+ " message：" + message;
			break;
		case 3:
			result_log = "购买道具取消！" + "resultCode：" + resultCode + " statusCode：" + statusCode
					+ " message：" + message;
			break;
		default:
			result_log = "购买道具取消！" + "resultCode：" + resultCode + " statusCode：" + statusCode
					+ " message：" + message;
		}
		Toast.makeText(mContext, result_log, Toast.LENGTH_LONG).show();
		Log.e("manmanwu_result", result_log);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initializeApp call in initSDK.
		MiguSdk.exitApp(mContext);
	}
}
