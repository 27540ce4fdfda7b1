package cn.com.lanvezo.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET request whose reply is parsed as a JSONObject.
 */
public class VolleyJsonObjectRequest extends JsonObjectRequest {

	public VolleyJsonObjectRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// No JSON body is given, so Volley sends this as a GET.
		super(url, listener, errorListener);
	}
}
