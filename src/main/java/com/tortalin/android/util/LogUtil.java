/*
 * Writes info-level log lines, splitting text longer than 4000 characters into successive entries,
 * for example 9000 characters as 4000, 4000 and 1000.
 */
package com.tortalin.android.util;

import android.util.Log;

public class LogUtil {
	
	private static String APPLICATION_TAG = "CAPITASTAR";
	
	public static void L(String message) {
        if (message.length() > 4000) {
            Log.i(APPLICATION_TAG, message.substring(0, 4000));
            L(message.substring(4000));
        } else {
            Log.i(APPLICATION_TAG, message);
        }
    }
	
	public static void L_tag(StackTraceElement[] trace, String message){
		if (message.length() > 4000) {
            // Only the first chunk uses the caller's class name as tag; the rest goes through L
            // under the application tag.
            Log.i(trace[0].getClassName(), trace[0].getMethodName() + " : " +  trace[0].getLineNumber() + " : " + message.substring(0, 4000));
            L(message.substring(4000));
        } else {
        	Log.i(trace[0].getClassName(), trace[0].getMethodName() + " : " +  trace[0].getLineNumber() + " : " + message);
        }
	}

}
