/*
 * Volley request that returns the raw reply body as a string decoded as UTF-8. The short
 * constructor issues GET, while the one taking a parameter map issues POST and hands the map to
 * Volley through getParams as a form body. parseNetworkResponse only ever returns success, and
 * deliverResponse forwards the text to the listener given at construction.
 */
package cn.com.lanvezo.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyStringRequset extends Request<String> {
	private Map<String, String> mParams;

	private Response.Listener<String> mListener;

	public VolleyStringRequset(int method, String url,
			Response.ErrorListener errorListener, Response.Listener<String> responseListener) {
		super(method, url, errorListener);
		mListener = responseListener;
	}

	public VolleyStringRequset(String url, Response.ErrorListener errorListener,
			Response.Listener<String> responseListener) {
		this(Request.Method.GET, url, errorListener, responseListener);
	}

	public VolleyStringRequset(String url, Map<String, String> params,
			Response.ErrorListener errorListener, Response.Listener<String> responseListener,
			Context context) {
		this(Request.Method.POST, url, errorListener, responseListener);
		mParams = params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String resultStr = null;
		try {
			resultStr = new String(response.data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The headers decide the cache entry, so a cacheable reply may later be served from
		// Volley's cache.
		return Response.success(resultStr,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Null unless the POST constructor supplied a map, so GET requests send no body.
		return mParams;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
