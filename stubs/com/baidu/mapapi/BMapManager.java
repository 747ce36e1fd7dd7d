/*
 * Stand-in for the Baidu map SDK, which is not served: the map manager. Its key check is a
 * licence check that is not rebuilt: there is no key, and init always refuses the one it is
 * given, telling the general listener onGetPermissionState(300) (授权验证失败).
 * start, stop and destroy do nothing.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {

	private static final String TAG = "BMapManager";

	public BMapManager(Context context) {
	}

	public void init(String key, MKGeneralListener listener) {
		Log.d(TAG, "init: map SDK not available, key refused");
		listener.onGetPermissionState(300);
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
