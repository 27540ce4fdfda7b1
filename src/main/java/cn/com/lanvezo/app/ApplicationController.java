/*
 * Application subclass that sets up process-wide services at startup and exposes them to the rest
 * of the code. onCreate stores the instance in a static field before running the init helpers,
 * which read that field, and then loads a native library. The class owns a lazily created Volley
 * RequestQueue used to add and cancel tagged requests. It tracks activities in two places: an
 * instance list and a static tag-to-activity map. exit walks that map to finish each registered
 * activity.
 */
package cn.com.lanvezo.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.com.lanvezo.bean.RequestManager;
import cn.com.lanvezo.util.ImageCacheManager;
import cn.com.lanvezo.util.OpenUDID;
import cn.com.lanvezo.util.PreferenceHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApplicationController extends Application {
	
	public static final String TAG = "VolleyPatterns";
	private static ApplicationController sInstance;
	
	/**
	 * Disk cache limit of 30 MiB, read only by createImageCache together with the PNG format and
	 * quality 100 below.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 30;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100;
	
	private RequestQueue mRequestQueue = null;
	
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();
	private List<Activity> mList = new LinkedList<Activity>();

	public boolean m_bKeyRight = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// This must be assigned before the init calls below, because they pass sInstance rather
		// than this.
		sInstance = this;
		
		initImageCache();
		initDevice();
		initPreference();
		
		System.loadLibrary("mg20pbase");
	}
	
	private void initPreference() {
		PreferenceHelper.getSharedPreferences(sInstance);
		PreferenceHelper.getEditor(sInstance);
	}

	private void initDevice() {
		OpenUDID.syncContext(sInstance);
	}

	public static synchronized ApplicationController getInstance() {
		if (null == sInstance) {
			sInstance = new ApplicationController();
		}
		return sInstance;
	}
	
	// -------------------------------------------------------
	// Volley function
	// -------------------------------------------------------
	public RequestQueue getRequsetQueue() {
		// Created on first use with the application context, so the queue is not tied to any
		// single activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, the same tag addToRequsetQueue always sets.
		// Cancelling with TAG therefore drops requests queued by both methods.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequsetQueue().add(req);
	}
	
	public <T> void addToRequsetQueue(Request<T> req) {
		req.setTag(TAG);
		getRequsetQueue().add(req);
	}
	
	public void canclePandingRequests(Object tag) {
		// Does nothing if no request was ever queued, because the queue is only created on first
		// use.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}


	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/** Drops a destroyed activity from the list and from the map, so that it can be freed. */
	public void removeActivity(Activity activity) {
		mList.remove(activity);
		// values().remove deletes only the first map entry holding this activity. If the activity
		// was stored under several tags, the other entries stay.
		activityMap.values().remove(activity);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc is only a hint, which the VM may ignore.
		System.gc();
	}

	// -------------------------------------------------------------
	// Image Cache function
	// -------------------------------------------------------------
	private void initImageCache() {
		RequestManager.init(this);
	}

	private void createImageCache() {
		ImageCacheManager.getInstance().init(this, this.getPackageCodePath(), DISK_IMAGECACHE_SIZE, 
				DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
	}

	public static void addActivity(String Tag, Activity activity) {
		// Putting an existing tag replaces the earlier activity, so exit will no longer finish
		// that earlier one.
		activityMap.put(Tag, activity);
	}

	public static void exit() {
		// Exceptions are caught and ignored. One thrown by a finish call ends the loop, leaving
		// the remaining activities unfinished, and the map itself is never cleared.
		try {
			for (Activity activity : activityMap.values()) {
				activity.finish();
			}
		} catch (Exception e) {
		}
	}
	
}
