/*
 * Generic Volley request that decodes a JSON reply into an instance of a given class with Jackson.
 * The constructors choose GET when only a URL is given and POST when a parameter map is given;
 * Volley reads that map through getParams to build the body. Each request uses a 15-second initial
 * timeout with Volley's default retry count and backoff. After parsing on a worker thread, the
 * object reaches the stored listener through deliverResponse.
 */
package cn.com.lanvezo.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyJavaBeanRequest<T> extends Request<T> {
	/**
	 * Initial timeout in milliseconds; the default backoff multiplier grows it on each retry.
	 */
	public static final int JSON_REQUEST_TIMEOUT_MS = 15000;

	private ObjectMapper objectMapper = null;
	private Map<String, String> mParams;

	private Response.Listener<T> mListener;
	private Class<T> mClazz;

	public VolleyJavaBeanRequest(int method, String url,
			Response.Listener<T> responseListener, Response.ErrorListener errorListener,
			Class<T> clazz) {
		super(method, url, errorListener);

		mListener = responseListener;

		mClazz = clazz;
	}

	public VolleyJavaBeanRequest(String url, Response.Listener<T> responseListener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		this(Request.Method.GET, url, responseListener, errorListener, clazz);
	}

	public VolleyJavaBeanRequest(String url, Map<String, String> params,
			Response.Listener<T> responseListener, Response.ErrorListener errorListener,
			Class<T> clazz) {
		this(Request.Method.POST, url, responseListener, errorListener, clazz);

		mParams = params;
	}

	// override the timeout
	@Override
	public RetryPolicy getRetryPolicy() {
		// This overrides any policy set through setRetryPolicy.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(JSON_REQUEST_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		return retryPolicy;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Null for GET requests built without a map, in which case Volley sends no form body.
		return mParams;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/**
	 * Failures are logged and handed to the error listener as a ParseError. Jackson throws
	 * IOException subclasses, not JsonSyntaxException.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		T t = null;
		try {
			objectMapper = new ObjectMapper();
			String jsonStr = new String(response.data, "utf-8");

			Log.e(mClazz.getName() + " VolleyJavaBeanRequest:", jsonStr);
			t = objectMapper.readValue(jsonStr, mClazz);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

		// Cache metadata comes from the response headers, so Volley's caching follows what the
		// server sends.
		return Response.success(t,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
