package cn.com.lanvezo.bean;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue that image requests share; ApplicationController creates it at start.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		// A second call builds a new queue and keeps it in place of the first.
		mRequestQueue = Volley.newRequestQueue(context);
	}
}
