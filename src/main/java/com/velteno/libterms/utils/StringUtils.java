package com.velteno.libterms.utils;

public final class StringUtils {

	private StringUtils() { }

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * @return The text between the first open and the next close after it, or null if either is missing
	 */
	public static String substringBetween(String s, String open, String close) {
		if (s == null || open == null || close == null) {
			return null;
		}
		int start = s.indexOf(open);
		if (start < 0) {
			return null;
		}
		int end = s.indexOf(close, start + open.length());
		if (end < 0) {
			return null;
		}
		return s.substring(start + open.length(), end);
	}
}
