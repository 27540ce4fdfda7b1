/*
 * Holds a preference key, a video data URL, and the 30000 ms HttpConnect timeout.
 */
package cn.com.lanvezo.util;

public class Consts {
    public interface PreferenceConsts {
        String PAYING_VIDEO_URL = "PAYING_VIDEO_URL";
    }
    public static String VIDEO_DATA ="http://203.0.113.20/cmccdm/dm.json";
    public static final int HTTP_REQUEST_TIMEOUT = 30000;

}
