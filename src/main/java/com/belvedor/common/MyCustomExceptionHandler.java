package com.belvedor.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was set before.
 */
public class MyCustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MyCustomExceptionHandler";
	private final Thread.UncaughtExceptionHandler previous;
	private final Context context;

	public MyCustomExceptionHandler(Context context) {
		this.context = context;
		// Captured at construction, so build this before installing it as the default, or it would
		// hand crashes to itself.
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + context.getClass().getName(), ex);
		// With no earlier handler, the crash is only logged.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
