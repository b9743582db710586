package ch.cec.ircontrol.core;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log, tagged with the {@link LogLevel} they belong to.
 */
public class Logger {
	private static final String TAG = "IRControl";

	public static void debug(String message, LogLevel level) {
		Log.d(TAG, level + ": " + message);
	}

	public static void info(String message, LogLevel level) {
		Log.i(TAG, level + ": " + message);
	}

	public static void log(String message, LogLevel level) {
		info(message, level);
	}

	public static void notice(String message, LogLevel level) {
		info(message, level);
	}

	public static void warn(String message, LogLevel level) {
		Log.w(TAG, level + ": " + message);
	}

	public static void error(String message, LogLevel level, Throwable e) {
		Log.e(TAG, level + ": " + message, e);
	}
}
