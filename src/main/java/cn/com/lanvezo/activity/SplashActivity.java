/*
 * Shows a splash layout, checks connectivity, and after two seconds opens MainActivity and closes
 * itself. With no connected network it shows a toast and stays on the splash without moving on.
 */
package cn.com.lanvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.com.lanvezo.R;
import cn.com.lanvezo.net.AbstractVolleyErrorListener;
import cn.com.lanvezo.netservice.NetService;

public class SplashActivity extends BaseActivity {
	private String TAG = "SplashActivity";
	private static final long SPLASH_TIME = 2000;
	private NetService netService;
	private AbstractVolleyErrorListener mErrorListener;
	private final String NET_TAG = "getAllLessons";
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;
		boolean isNetworkAvailable = checkNetworkAvailable(mContext);
		if (isNetworkAvailable) {
			// The Handler is made on the main thread in onCreate, so run executes there after
			// SPLASH_TIME.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A splash that was left meanwhile opens nothing.
					if (!isFinishing()) {
						splashHandlerWork();
					}
				}
			}, SPLASH_TIME);
		} else {
			Toast.makeText(getApplicationContext(), "网络连接不可用，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}

	public void splashHandlerWork() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		// Finishing drops the splash from the back stack, so Back from MainActivity does not
		// return to it.
		this.finish();
	}

	@SuppressWarnings("unused")
	private void loadHomeVideoList() {
		mErrorListener = new AbstractVolleyErrorListener(mContext) {
			@Override
			public void onError() {
				Log.e(NET_TAG, "onError");
			}
		};
		netService = new NetService(NET_TAG, mErrorListener);
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; a missing
	 * service or any exception gives false.
	 */
	public static boolean checkNetworkAvailable(Context context) {
		boolean isNetworkAvailable = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo network = connManager.getActiveNetworkInfo();
				if (network != null && network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED) {
					isNetworkAvailable = true;
				}
			}
		} catch (Exception e) {
		}
		return isNetworkAvailable;
	}
}
