/*
 * Stand-in for the Baidu map SDK, which is not served: the search service is not rebuilt, and
 * behind the licence check (which BMapManager always refuses) it finds nothing: every bus-line
 * search answers its listener with no result (null and an error code).
 */
package com.baidu.mapapi.search;

import android.util.Log;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	private static final String TAG = "MKSearch";

	/** Error code handed to the listener when nothing is found. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void busLineSearch(String city, String lineName) {
		Log.d(TAG, "busLineSearch " + city + " " + lineName + ": search service not available");
		// Listener runs before this returns; the SDK answers later, once its search ends.
		listener.onGetBusDetailResult(null, ERROR_RESULT_NOT_FOUND);
	}
}
