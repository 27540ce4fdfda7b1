package cn.com.lanvezo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences; ApplicationController opens them at start.
 */
public class PreferenceHelper {

	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	public static SharedPreferences getSharedPreferences(Context context) {
		// Also sets the static field that getFromSharedPreferences reads, so this must run before
		// any read.
		sharedPreferences = context.getSharedPreferences(Constant.USER_SP_NAME, Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		// saveToSharedPreferences writes through the editor made here, so this must be called
		// first.
		editor = getSharedPreferences(context).edit();
		return editor;
	}

	/**
	 * Reads a Boolean (false when absent) when typeName is Boolean's class name, else a String.
	 */
	public static Object getFromSharedPreferences(String key, String typeName) {
		if (Boolean.class.getName().equals(typeName)) {
			return sharedPreferences.getBoolean(key, false);
		}
		return sharedPreferences.getString(key, null);
	}

	public static void saveToSharedPreferences(String key, Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Anything not Boolean is stored as its string, so null becomes "null" and numbers
			// must be parsed back after reading.
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}
}
