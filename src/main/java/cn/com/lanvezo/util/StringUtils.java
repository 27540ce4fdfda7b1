package cn.com.lanvezo.util;

public class StringUtils {

	/**
	 * True when the string holds at least one non-whitespace character.
	 */
	public static boolean isNotBlank(String str) {
		// trim drops spaces and control characters, so " " and "\t" count as blank.
		return str != null && str.trim().length() > 0;
	}
}
