/*
 * The constructor records which handler to chain to but does not install itself; the caller sets
 * it as the default handler. uncaughtException writes the stack trace as a crash_report row,
 * ignores any failure while doing so, and then passes the same thread and throwable on.
 */
package com.elrilin.suprcall;

import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.ContentValues;
import android.content.Context;

import com.elrilin.suprcall.newdb.PhoneDB;

/**
 * Installed by every screen: stores an uncaught exception in PhoneDB's crash_report table,
 * then hands it to the handler that was the default before any reporter, so the crash goes on.
 */
public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

	// The first default handler that is not a reporter; each screen installs a new reporter.
	private static Thread.UncaughtExceptionHandler previousHandler;

	private Context context;

	public UncaughtExceptionReporter(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Trace: with system handler H, the first reporter R1 sees H and keeps it. Once R1 is
		// installed, R2 sees a reporter and leaves previousHandler as H, so the chain never leads
		// back into a reporter.
		if (!(current instanceof UncaughtExceptionReporter))
			previousHandler = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			ContentValues values = new ContentValues();
			values.put("crashdetails", trace.toString());
			new PhoneDB(context).insertCrashReport(values);
		} catch (Throwable ignored) {
		}
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
