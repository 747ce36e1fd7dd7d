/*
 * Stand-in for the umeng feedback SDK, which is not served: the feedback service is not rebuilt;
 * opening it only logs that it is not available.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.d(TAG, "startFeedbackActivity: feedback service not available");
	}
}
