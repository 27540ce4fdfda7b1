/*
 * Sends blocking HTTP POST and GET requests with Apache HttpClient and returns the response body
 * as text, recording the outcome in the inherited responseCode and responseString fields. Each
 * call builds a fresh client with connect and read timeouts from Consts, then shuts its connection
 * manager down when the request ends, so no connection carries over between calls. A body is
 * returned only for status 200. Other statuses return null but keep the server's code, while any
 * exception sets the EXCEPTION marker code.
 */
package cn.com.lanvezo.netservice;

import android.util.Log;

import cn.com.lanvezo.util.Consts;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpConnect extends NetConnect {

	@Override
	public String requestPostData(String urlString, String requestJsonData) {
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(urlString);
		// Cleared first so a failed or non-200 call never returns a body left over from an earlier
		// request on this instance.
		responseString = null;
	

		try {
			// A null payload sends the POST with no entity at all.
			if (requestJsonData != null) {
				StringEntity reqEntity = new StringEntity(requestJsonData,
						"utf-8"); // post json
				httpPost.setEntity(reqEntity);
			}

			HttpResponse httpResp = httpClient.execute(httpPost);
			// Stored before the 200 check, so a caller that gets null can still read, for example,
			// 404 from responseCode.
			responseCode = httpResp.getStatusLine().getStatusCode();

			if (responseCode == NetConnect.ResponseCode.OK) {

				HttpEntity httpEntity = httpResp.getEntity();

				responseString = EntityUtils.toString(httpEntity, "utf-8");

			}
		} catch (Exception e) {
			responseString = null;
			// Marks failures that produced no HTTP status, such as a timeout or unreachable host,
			// apart from real server replies.
			responseCode = NetConnect.ResponseCode.EXCEPTION;
		} finally {
			// Runs on success and failure alike, releasing the client's sockets because the client
			// is discarded after this call.
			httpClient.getConnectionManager().shutdown();
		}

		return responseString;
	}

	@Override
	public String requestGetData(String urlString) {
		// Follows the same flow as requestPostData, but sends no body and logs each received
		// status.
		HttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(urlString);
		responseString = null;

		try {

			HttpResponse httpResp = httpClient.execute(httpGet);
			responseCode = httpResp.getStatusLine().getStatusCode();

			Log.d("getStatusCode()", String.valueOf(responseCode));
			if (responseCode == NetConnect.ResponseCode.OK) {

				HttpEntity httpEntity = httpResp.getEntity();

				responseString = EntityUtils.toString(httpEntity, "utf-8");

			}
		} catch (Exception e) {
			responseString = null;
			responseCode = NetConnect.ResponseCode.EXCEPTION;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return responseString;
	}

	/**
	 * With Consts.HTTP_REQUEST_TIMEOUT at 30000 ms, both connection setup and each wait for
	 * incoming data are capped at 30 seconds.
	 */
	private HttpClient getHttpClient() {
		/* Sets default connection and socket timeout */
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Consts.HTTP_REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Consts.HTTP_REQUEST_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}

}
