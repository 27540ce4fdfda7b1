/*
 * Collects string names and values shared across the app: SP names and SP_ keys, player-type
 * codes, age labels, video-info types, brand types and third-party login names.
 */
package cn.com.lanvezo.util;

public class Constant {

	public static final String USER_SP_NAME = "kidsapp_user";
	public final static String SP_USER_ID = "userId";
	public final static String SP_PHONE_NUMBER = "phoneNumber";
	public final static String SP_USER_LOGIN_ID = "userLoginId";
	public final static String SP_LEFT_DAYS = "leftDays";
	public static final String PARENT_CONTROL_SP_NAME = "parent_control";
	public static final String TODAY_PLAYING_TIME_SP_NAME = "today_playing_time";
	public static final String VISION_PROTECT = "vision_protect";
	public static final String PLAY_TIME = "play_time";
	public static final String BUNDLE_FILM = "BUNDLE_FILM";
	public static final String API_VERSION = "0";
	/**
	 * Matches the charset that HttpConnect writes as a literal when encoding and decoding bodies.
	 */
	public static final String CHARSET_CODE = "utf-8";
	/**
	 * Player types are the string codes "1", "2" and, further down, "3" rather than ints, so they
	 * must be compared with equals.
	 */
	public static final String VIDEO_PLAYER_TYPE_BROSWER = "1";
	public static final String VIDEO_PLAYER_TYPE_WEBVIEW = "2";
	public static final String AGE_PRIORITY = "age_priority";
	public static final String CONTENT_PRIORITY = "content_priority";
	/**
	 * These are labels for three age bands: 0 to 4, 5 to 8, and 9 and up.
	 */
	public static final String AGE_ZERO = "0-4岁";
	public static final String AGE_FIVE = "5-8岁";
	public static final String AGE_NNE = "9+岁";

	public static final String CUSTOMER_VIDEO_INFO_FAVORITES = "favorites";
	public static final String CUSTOMER_VIDEO_INFO_HISTORY = "playhistory";
	public static final String CUSTOMER_VIDEO_INFO_DOWNLOAD = "download";
	public static final String BRAND_TYPE_DOUDOU = "doudou";
	public static final String BRAND_TYPE_STAR = "star";
	public static final String BRAND_TYPE_NIKE = "nick";
	public static final String VIDEO_PLAYER_TYPE_PLAYER = "3";
	/**
	 * These lowercase names match the qq, wechat and weibo path segments of the third-party login
	 * templates in NetConstant.
	 */
	public static final String QQ = "qq";
	public static final String WECHAT = "wechat";
	public static final String WEIBO = "weibo";
}
