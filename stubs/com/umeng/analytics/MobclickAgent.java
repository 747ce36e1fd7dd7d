/*
 * Stand-in for the umeng analytics SDK, which is not served: the analytics service is not
 * rebuilt; the calls the app makes only log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.d(TAG, "onError: analytics not available");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume: analytics not available");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause: analytics not available");
	}
}
