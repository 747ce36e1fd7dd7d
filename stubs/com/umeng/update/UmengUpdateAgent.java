/*
 * Stand-in for the umeng update SDK, which is not served: the update service is not rebuilt;
 * the calls the app makes only log.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.d(TAG, "update: update service not available");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}
}
