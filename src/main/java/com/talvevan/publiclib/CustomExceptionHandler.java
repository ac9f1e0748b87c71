package com.talvevan.publiclib;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a new report under GameActivity.externalReportPath, then hands it
 * to the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CustomExceptionHandler() {
		// Read when constructed, so the handler must be built before it is installed as the
		// default.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A later game start replaces the handler rather than writing every report twice.
		defaultHandler = previous instanceof CustomExceptionHandler ? ((CustomExceptionHandler) previous).defaultHandler : previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (GameActivity.externalReportPath != null) {
			// The millisecond time in the name gives each crash its own report.
			File report = new File(GameActivity.externalReportPath, "crash_" + System.currentTimeMillis() + ".txt");
			try (PrintWriter writer = new PrintWriter(report, "UTF-8")) {
				writer.println("thread: " + thread.getName());
				ex.printStackTrace(writer);
			} catch (IOException e) {
				Log.e("CustomExceptionHandler", "can't write " + report, e);
			}
		}
		// Without an earlier handler the exception ends here.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
