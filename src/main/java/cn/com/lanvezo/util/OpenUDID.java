package cn.com.lanvezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one id for this device in its own preferences: made at the first start, read back after.
 */
public class OpenUDID {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	public static void syncContext(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Written only when absent, so later starts keep the first id. commit writes
		// synchronously, so the id is stored before this returns.
		if (prefs.getString(PREF_KEY, null) == null) {
			prefs.edit().putString(PREF_KEY, UUID.randomUUID().toString()).commit();
		}
	}
}
