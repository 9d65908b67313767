/*
 * Forwards verbose, debug, info and error messages unchanged to android.util.Log at the matching
 * priority, adding no filtering or formatting.
 */
package com.zalvebex.log;

import android.util.Log;

/**
 * The SDK's logging, on android.util.Log.
 */
public class FuseLog {
	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
