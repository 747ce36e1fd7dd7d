/*
 * Static logging helpers that write every message under the tag zzbus, prefixed with the fully
 * qualified class and method name of the code that called the helper.
 */
package com.lanritia.zzbusydt.util;

import android.util.Log;

public class AppLogger {
	
	protected final static String TAG = "zzbus";
	
	private AppLogger() {
	}
	public static void v(String msg) {
		Log.v(TAG, buildMessage(msg));
	}	
	public static void v(String msg, Throwable thr) {
		Log.v(TAG, buildMessage(msg), thr);
	}
	
	public static void d(String msg) {
		Log.d(TAG, buildMessage(msg));
	}	
	public static void d(String msg, Throwable thr) {
		Log.d(TAG, buildMessage(msg), thr);
	}	
	
	public static void i(String msg) {
		Log.i(TAG, buildMessage(msg));
	}	
	public static void i(String msg, Throwable thr) {
		Log.i(TAG, buildMessage(msg), thr);
	}
	
	public static void e(String msg) {
		Log.e(TAG, buildMessage(msg));
	}
	
	public static void w(String msg) {
		Log.w(TAG, buildMessage(msg));
	}	
	public static void w(String msg, Throwable thr) {
		Log.w(TAG, buildMessage(msg), thr);
	}	
	public static void w(Throwable thr) {
		Log.w(TAG, buildMessage(""), thr);
	}
	
	public static void e(String msg, Throwable thr) {
		Log.e(TAG, buildMessage(msg), thr);
	}

	protected static String buildMessage(String msg) 
	{
		// Frame 0 is buildMessage and frame 1 the public logging method, so frame 2 is its caller.
		// For example, d("x") called from Foo.bar logs "a.b.Foo.bar(): x". This holds only when
		// buildMessage is called directly from one of those methods.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

		return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;

		}

}
