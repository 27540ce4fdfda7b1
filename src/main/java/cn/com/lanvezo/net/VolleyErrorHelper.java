/*
 * Maps a Volley error to a user-facing string from app resources. getMessage checks timeouts
 * first, then server and auth failures, then connection failures, and falls back to a generic
 * message for anything else, including an object that is not a Volley error. For server failures,
 * handleServerError reads the HTTP status: the listed client-error codes parse the body as a JSON
 * map of strings and use its "error" value, while other codes give a server-down message.
 */
package cn.com.lanvezo.net;

import android.content.Context;

import cn.com.lanvezo.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 */
	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.time_out_error);
		} else if (isServiceProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.network_error);
		}
		return context.getResources().getString(R.string.generic_error);
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServiceProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;

		String msg = "";
		NetworkResponse response = error.networkResponse;

		if (response != null) {
			// Only these four statuses are read as carrying a JSON object of string pairs. A 500,
			// for example, goes to the default branch.
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
			case 400:
				try {
					Map<String, String> result = new Gson().fromJson(
							new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());
					System.out.println(result.toString());
					// Use the message kept under the "error" key if present.
					if (result != null && result.containsKey("error")) {
						msg = result.get("error");
					} else {
						msg = error.getMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg = error.getMessage();
				}
				break;
			default:
				msg = context.getResources().getString(
						R.string.generic_server_down);
				break;
			}
		} else {
			// With no response object there is no status or body to inspect, so the generic error
			// text is used.
			msg = context.getResources().getString(R.string.generic_error);
		}
		return msg;
	}
}
