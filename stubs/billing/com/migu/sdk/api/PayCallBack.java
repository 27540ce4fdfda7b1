// Stand-in for the billing SDK's callback type (the SDK itself is not available here).
package com.migu.sdk.api;

public class PayCallBack {

	public interface IPayCallback {
		void onResult(int resultCode, String statusCode, String message);
	}
}
