/*
 * Volley error listener that first calls the subclass hook onError, then shows a short toast.
 * VolleyErrorHelper picks the toast text for the error, using the Context stored at construction.
 */
package cn.com.lanvezo.net;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class AbstractVolleyErrorListener implements
		Response.ErrorListener {
	private Context mContext;

	public AbstractVolleyErrorListener(Context context) {
		mContext = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		onError();
		Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext),
				Toast.LENGTH_SHORT).show();
	}

	public abstract void onError();
}
