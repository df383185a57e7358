/*
 * Writes a caught exception to logcat at error level under the tag "ErrorLogger", with its stack
 * trace.
 */
package com.wellaren.util;

import android.util.Log;

/**
 * Logs errors that the app handles and goes on from.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(Exception e) {
		Log.e("ErrorLogger", e.toString(), e);
	}
}
