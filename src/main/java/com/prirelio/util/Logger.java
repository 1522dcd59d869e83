package com.prirelio.util;

import android.util.Log;

/**
 * Log wrapper used across the app; a null message is logged as "null" and nothing here throws.
 */
public class Logger {

	public static void i(String tag, String msg) {
		try {
			// Log's methods throw in plain JVM unit tests; the catch lets the logging calls run
			// there too.
			Log.i(tag, String.valueOf(msg));
		} catch (Throwable t) {
		}
	}

	public static void e(String tag, String msg) {
		try {
			Log.e(tag, String.valueOf(msg));
		} catch (Throwable t) {
		}
	}
}
