/*
 * Holds format strings for endpoint URLs, filled with String.format, where each %s takes one path
 * or query value in order. Two kinds are mixed here. Relative paths such as LOGIN or
 * GET_API_VERSION must be prefixed with API_HOST_URL by the caller, as NetService does. Full URLs
 * already embed API_HOST_URL or VIDEO_HOST_URL.
 */
package cn.com.lanvezo.netservice;

public class NetConstant {

	public static class ResponseParams {

		public static final String STATUS = "status";
	}

	/**
	 * Has three slots; NetService fills them with language, API device type and the caller's
	 * device type, in that order.
	 */
	public static final String GET_API_VERSION = "/%s/getVersion/%s/%s";
	public static final String LOGIN = "/account/login/loginId/%s/password/%s";
	/**
	 * API_HOST_URL is declared further down, yet this works: a static final String with a constant
	 * initializer is a compile-time constant, so its value is inlined here rather than read before
	 * initialization.
	 */
	public static final String QQ_ACCOUNT_LOGIN = NetConstant.API_HOST_URL + "/account/login/thirdParty/qq/account/%s/accountname/%s";
	public static final String WEIBO_ACCOUNT_LOGIN = NetConstant.API_HOST_URL + "/account/login/thirdParty/weibo/account/%s/accountname/%s";
	public static final String WECHAT_ACCOUNT_LOGIN = NetConstant.API_HOST_URL + "/account/login/thirdParty/wechat/account/%s/accountname/%s";
	public static final String USER_REGISTER = "/account/createCustomer";
	public static final String PARENTS_CONTROL_INFO = "/parentalcontrol/customerid/%s/save";
	public static final String PARENTS_CONTROL_GETINFO = "/parentalcontrol/customerid/%s/get";

	/**
	 * Has no placeholders, because the channel name is fixed in the path.
	 */
	public static final String PRICE_BRAND = "/product/price/channelName/GPLAY/get";
	public static final String FEEDBACK_DATA = "/customer/feedback";

	public static final String API_HOST_URL = "http://kids-api.example/children/service";
	public static final String VIDEO_HOST_URL = "http://203.0.113.10:8084/portal2/child";
	/**
	 * The single %s becomes the n query parameter of the content page.
	 */
	public static final String VIDEO_CONTENT_URL = VIDEO_HOST_URL + "/index.jsp?n=%s";
	public static final String VIDEO_RELEVANCE_URL = VIDEO_HOST_URL + "/sytj/xgtj/index.jsp";
	/**
	 * Everything after # is a fragment, which a client keeps locally and does not send to the
	 * server.
	 */
	public static final String VIDEO_HOTSEARCH_URL = VIDEO_HOST_URL + "/rmss/index.jsp#userconsent#";
	public static final String VIDEO_HOME_URL = VIDEO_HOST_URL + "/sytj/index.jsp";
	public static final String BRAND_DOUDOU_MAIN = VIDEO_HOST_URL + "/xddtd/index.jsp";
	public static final String BRAND_NIKE_MAIN = VIDEO_HOST_URL + "/nkdh/index.jsp";
	public static final String BRAND_STAR_MAIN = VIDEO_HOST_URL + "/xxly/index.jsp";
	public static final String PARENTS_CONTROL_ALL = VIDEO_HOST_URL + "/jztj/index.jsp";

	public static final String CLEAR_PLAY_HISTORY = API_HOST_URL + "/playhistory/deleteall/username/%s";
	public static final String DELETE_PLAY_HISTORY = API_HOST_URL + "/playhistory/delete/username/%s/contentid/%s";
	public static final String GET_PLAY_HISTORY = API_HOST_URL + "/getplayhistory/username/%s";
	public static final String GET_CONTENT_OP_INFO = API_HOST_URL + "/content/getOPInfo";
	/**
	 * Relative like LOGIN, so it needs API_HOST_URL in front, unlike the full URLs around it.
	 */
	public static final String SEARCH_OMS = "/oms/searchOMS";
	/**
	 * Uses its own host rather than either host constant; the first %s fills the path segment
	 * before index.m3u8, the second the _playCode query value.
	 */
	public static final String HLS_PLAY_URL = "http://cdn.example/gslb/program/FDN/%s/index.m3u8?_client=1&_resolution=1&_playCode=%s&_encode=1";
	public static final String CHECK_PLAY_PRIVILEGE = API_HOST_URL + "/play/auth/customerId/%s/contentId/%s";

	/**
	 * In these four customerVideoInfo templates the first %s is always the type segment, followed
	 * by customerId and, where present, contentId.
	 */
	public static final String GET_CUSTOMER_VIDEO_INFO = API_HOST_URL + "/customerVideoInfo/type/%s/customerId/%s/get";
	public static final String SAVE_CUSTOMER_VIDEO_INFO = API_HOST_URL + "/customerVideoInfo/type/%s/customerId/%s/contentId/%s/save";
	public static final String DELETE_CUSTOMER_VIDEO_INFO = API_HOST_URL + "/customerVideoInfo/type/%s/customerId/%s/contentId/%s/delete";
	public static final String DELETE_ALL_CUSTOMER_VIDEO_INFO = API_HOST_URL + "/customerVideoInfo/type/%s/customerId/%s/deleteAll";
	public static final String CHECK_IF_EXIST_FAVORITES = API_HOST_URL + "/checkFavorites/customerId/%s/contentId/%s/check";

	public static final String LOGIN_BY_DEVICE = API_HOST_URL + "/account/login/customerId/%s/device/%s";
}
