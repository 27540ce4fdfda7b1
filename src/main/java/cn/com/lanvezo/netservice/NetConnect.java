/*
 * Defines the request contract that HttpConnect and HttpsConnect implement: a caller invokes
 * requestPostData or requestGetData, then reads responseCode and responseString from the same
 * instance to learn the outcome.
 */
package cn.com.lanvezo.netservice;

public abstract class NetConnect {
	public interface ResponseCode {
		public static final int OK = 200;
		public static final int NOT_AUTHORIZED = 401;
		public static final int RESOURCE_UNAVAILABLE = 403;
		public static final int NOT_FOUND_RESOURCE = 404;
		public static final int REQUEST_TIMEOUT = 408;
		/**
		 * This value lies outside the HTTP status range, so it can only mean the request threw
		 * instead of getting a reply.
		 */
		public static final int EXCEPTION = 88888;
		public static final int UNKNOW_ERROR = 500;
		public static final int GATEWAY_TIMEOUT = 504;
	}

	public int responseCode;
	public String responseString;

	public abstract String requestPostData(String urlString,
			String requestWebXmlData);

	public abstract String requestGetData(String urlString);
}
