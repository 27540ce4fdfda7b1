/*
 * POST request that sends a caller-supplied JSON string and returns the reply as an org.json
 * JSONObject. It sets a 15-second initial timeout with Volley's default retries and backoff,
 * parses the bytes on a worker thread, and passes the object to the listener held at construction.
 * Successful replies are cached according to the response's HTTP headers.
 */
package cn.com.lanvezo.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJsonRequest extends JsonRequest<JSONObject> {
	/**
	 * Initial timeout in milliseconds, used only by getRetryPolicy.
	 */
	public static final int JSON_REQUEST_TIMEOUT_MS = 15000;

	private Response.Listener<JSONObject> mListener;

	public VolleyJsonRequest(String url, String requestBody,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, requestBody, listener, errorListener);
		mListener = listener;
	}

	// override the timeout
	@Override
	public RetryPolicy getRetryPolicy() {
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				JSON_REQUEST_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		return retryPolicy;
	}

	/**
	 * Body is decoded as UTF-8 whatever charset the headers give. Malformed JSON is logged and
	 * handed to the error listener as a ParseError.
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		JSONObject t = null;
		try {
			String jsonStr = new String(response.data, "utf-8");
			// The reply must be a JSON object. A top-level array or an empty body throws
			// JSONException and becomes a ParseError.
			t = new JSONObject(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

		return Response.success(t,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
