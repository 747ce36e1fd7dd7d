/*
 * Stand-in for the youmi ad SDK, which is not served: the ad service is not rebuilt; init only
 * logs.
 */
package net.youmi.android;

import android.content.Context;
import android.util.Log;

public class AdManager {

	private static final String TAG = "AdManager";

	public static AdManager getInstance(Context context) {
		return new AdManager();
	}

	public void init(String appId, String appSecret, boolean testMode) {
		Log.d(TAG, "init: ad service not available");
	}
}
