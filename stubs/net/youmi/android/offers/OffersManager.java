/*
 * Stand-in for the youmi offers-wall SDK, which is not served: the offers wall is an ad service
 * and is not rebuilt. Asking for it only logs the request.
 */
package net.youmi.android.offers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class OffersManager {

	private static final String TAG = "OffersManager";

	public static OffersManager getInstance(Context context) {
		return new OffersManager();
	}

	public void showOffersWall() {
		Log.d(TAG, "showOffersWall: offers wall not available");
	}

	public void showOffersWallDialog(Activity activity, double widthScale, double heightScale) {
		Log.d(TAG, "showOffersWallDialog: offers wall not available");
	}

	public void onAppExit() {
		Log.d(TAG, "onAppExit");
	}
}
