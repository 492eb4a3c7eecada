/*
 * Thin forwards to android.util.Log at the error, debug and info levels, with TAG as the shared
 * tag for callers.
 */
package com.tp.evtezo.util;

import android.util.Log;

/**
 * 日志
 */
public class L {
	public static final String TAG = "Evtezo";

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
