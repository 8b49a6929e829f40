/*
 * Handles an uncaught exception by building a text report of the stack trace and device and
 * firmware fields, logging it at verbose level, showing a short error toast from a helper thread,
 * then waiting four seconds and ending the process.
 */
package com.tortalin.android.util;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pritarel.capitastar.china.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The Activity supplies the toast's context and message string.
	 */
	private final Activity context;
	private final String LINE_SEPARATOR = "\n";
	
	public ExceptionHandler(Activity context) {
		this.context = context;
	}
 
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("************ CAUSE OF ERROR ************\n\n");
		errorReport.append(stackTrace.toString());
		
		errorReport.append("\n************ DEVICE INFORMATION ***********\n");
		errorReport.append("Brand: ");
		errorReport.append(Build.BRAND);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Device: ");
		errorReport.append(Build.DEVICE);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Model: ");
		errorReport.append(Build.MODEL);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Id: ");
		errorReport.append(Build.ID);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Product: ");
		errorReport.append(Build.PRODUCT);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("\n************ FIRMWARE ************\n");
		errorReport.append("SDK: ");
		// Build.VERSION.SDK is the API level as a string.
		errorReport.append(Build.VERSION.SDK);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Release: ");
		errorReport.append(Build.VERSION.RELEASE);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Incremental: ");
		errorReport.append(Build.VERSION.INCREMENTAL);
		errorReport.append(LINE_SEPARATOR);
		Log.v("Unhandled Exception", "Exception : " + errorReport.toString());
		
		// Toast needs a thread with a Looper, so a new thread prepares one and loops to keep the
		// toast alive while the crashing thread waits.
		new Thread() {
 
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(
						context,
						context.getString(R.string.error_noemail),
						Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		try {
			Thread.sleep(4000); // Let the Toast display before app will get shutdown
		} catch (InterruptedException e) {
			// Ignored.
		}
		// Killing the process ends the app; System.exit after it uses exit status 10 if the
		// process is still running.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
}
