/*
 * Writes Android log lines under the shared tag, each prefixed with the calling source file and
 * line, and only while the static logDebug flag is true. d, w and e are static, while i and v are
 * instance methods; v writes at info level, the same as i.
 */
package jp.co.vellato.android.utils;

import android.util.Log;

public class Logger {
	
	public static String tag = "SDE";
	public static boolean logDebug = false;
	
	
	public void i(String msg) {
		if (logDebug) {
			Log.i(tag, getFileName() + " : " + msg);
		}
	}
	
	public void i(String msg, Throwable th) {
		if (logDebug) {
			Log.i(tag, getFileName() + " : " + msg, th);
		}
	}
	
	public void v(String msg) {
		if (logDebug) {
			Log.i(tag, getFileName() + " : " + msg);
		}
	}
	
	public void v(String msg, Throwable th) {
		if (logDebug) {
			Log.i(tag, getFileName() + " : " + msg, th);
		}
	}
	
	public static void d(String msg) {
		if (logDebug) {
			Log.d(tag, getFileName() + " : " + msg);
		}
	}
	
	public static void d(String msg, Throwable th) {
		if (logDebug) {
			Log.d(tag, getFileName() + " : " + msg, th);
		}
	}
	
	public static void w(String msg) {
		if (logDebug) {
			Log.w(tag, getFileName() + " : " + msg);
		}
	}
	
	public static void w(String msg, Throwable th) {
		if (logDebug) {
			Log.w(tag, getFileName() + " : " + msg, th);
		}
	}
	
	public static void e(String msg) {
		if (logDebug) {
			Log.e(tag, getFileName() + " : " + msg);
		}
	}
	
	public static void e(String msg, Throwable th) {
		if (logDebug) {
			Log.e(tag, getFileName() + " : " + msg, th);
		}
	}
	
	/**
	 * In a fresh exception's stack trace, this method is at index 0, the logging method at 1 and
	 * its caller at 2, giving a prefix such as "(Foo.java:42)". A shorter trace yields an empty
	 * prefix. Index 2 points at the caller only when this is called directly from a logging
	 * method.
	 */
	private static String getFileName() {
		Exception e = new Exception();
		StackTraceElement[] elements = e.getStackTrace();
		String ret = "";
		
		if (elements.length > 2) {
			ret = "(" + elements[2].getFileName();
			ret += ":";
			ret += elements[2].getLineNumber() + ")";
		}
		return ret;
		
	}
}
