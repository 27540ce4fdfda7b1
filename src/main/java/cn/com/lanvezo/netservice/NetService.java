/*
 * Queues JSON requests on the app-wide Volley queue held by ApplicationController, tagging each
 * with the tag given at construction and routing failures to the shared error listener.
 * getAPIVersion builds the version URL, and Volley delivers the parsed reply to the caller's
 * listener asynchronously.
 */
package cn.com.lanvezo.netservice;

import cn.com.lanvezo.app.ApplicationController;
import cn.com.lanvezo.net.AbstractVolleyErrorListener;
import cn.com.lanvezo.net.VolleyJsonObjectRequest;

import com.android.volley.Response;

import org.json.JSONObject;

public class NetService {

	private String TAG;
	private AbstractVolleyErrorListener mErrorListener;
	private ApplicationController mApplicationController;

	public NetService(String TAG, AbstractVolleyErrorListener mErrorListener) {
		super();
		this.TAG = TAG;
		this.mErrorListener = mErrorListener;
		mApplicationController = ApplicationController.getInstance();
	}

	public void getAPIVersion(Response.Listener<JSONObject> listener, String deviceType) {
		// The language is fixed rather than taken from the device locale.
		String lang = "zh_CN";// default
		String apiDeviceType = "ANDROID";
		// For example, deviceType "phone" gives API_HOST_URL followed by
		// /zh_CN/getVersion/ANDROID/phone.
		String url = String.format(NetConstant.API_HOST_URL + NetConstant.GET_API_VERSION, lang, apiDeviceType, deviceType);
		VolleyJsonObjectRequest jsObjRequest = new VolleyJsonObjectRequest(url, listener, mErrorListener);
		mApplicationController.addToRequestQueue(jsObjRequest, TAG);
	}
}
