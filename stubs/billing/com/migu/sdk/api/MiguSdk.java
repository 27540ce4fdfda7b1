// Stand-in for the billing SDK (not rebuilt): every payment answers unpaid (result 2) unless a
// test's own call to setPayResultForTest says otherwise.
package com.migu.sdk.api;

import android.content.Context;

public class MiguSdk {

	public static final int RESULT_UNPAID = 2;

	private static int payResult = RESULT_UNPAID;

	public static void initializeApp(Context context, Object config) {
	}

	public static void pay(Context context, String orderId, String itemId, String price,
			String userData, String cpId, PayCallBack.IPayCallback callback) {
		callback.onResult(payResult, String.valueOf(payResult), "stand-in billing: order " + orderId
				+ ", item " + itemId + ", price " + price);
	}

	public static void exitApp(Context context) {
	}

	/** For tests only. */
	public static void setPayResultForTest(int resultCode) {
		payResult = resultCode;
	}
}
