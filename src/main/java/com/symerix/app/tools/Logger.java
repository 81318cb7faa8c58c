/*
 * Writes info messages to the Android log under one fixed tag, and only in debug builds; release
 * builds log nothing.
 */
package com.symerix.app.tools;

import android.util.Log;

import com.symerix.BuildConfig;

/**
 * Debug log under one tag; takes any value, null included.
 */
public class Logger {
	private static final String TAG = "symerix";

	public static void i(Object msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
