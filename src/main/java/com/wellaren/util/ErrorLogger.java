/*
 * Logs an exception with its stack trace at error level under one fixed tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	private static final String TAG = "wellaren";

	public static void log(Exception ex) {
		Log.e(TAG, ex.getMessage(), ex);
	}
}
