/*
 * POST request that sends a caller-supplied JSON string as the body and turns the reply into an
 * instance of the given class with Gson. Volley calls parseNetworkResponse off the main thread. On
 * success, deliverResponse passes the object to the listener kept at construction, and the
 * response is cached according to its HTTP headers.
 */
package cn.com.lanvezo.net;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyJavaBeanJsonRequest<T> extends JsonRequest<T> {
	private Map<String, String> mParams;

	private Response.Listener<T> mListener;
	private Class<T> mClazz;

	public VolleyJavaBeanJsonRequest(String url, String requestBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		// The method is always POST, and the body string is handed to JsonRequest, which sends it.
		super(Request.Method.POST, url, requestBody, listener, errorListener);
		mListener = listener;
		
		mClazz = clazz;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/**
	 * Runs on a worker thread. A decoding or syntax failure is logged and handed to the error
	 * listener as a ParseError.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		
		Gson gson = new Gson();
		T t = null;
		try {
			String jsonStr = new String(response.data, "utf-8");

			Log.e("VolleyJavaBeanRequest:", jsonStr);
			 // An empty body makes Gson return null, which is then delivered as a successful
			 // result.
			 t = gson.fromJson(jsonStr, mClazz);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}

		return Response.success(t,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
