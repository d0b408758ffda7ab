/*
 * Logs an exception with its stack trace; a null message prints as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Exception e) {
		Log.e("wellaren", String.valueOf(e.getMessage()), e);
	}
}
