/*
 * Satisfies the NetConnect contract, but both methods return null and set no responseCode.
 */
package cn.com.lanvezo.netservice;

public class HttpsConnect extends NetConnect {

	@Override
	public String requestPostData(String urlString, String requestJsonData) {
		return null;
	}

	@Override
	public String requestGetData(String urlString) {
		return null;
	}

}
