/*
 * Opens DialogPromptActivity with a fixed title and the exception's message. Both are passed
 * through static fields rather than the intent, so they are set before startActivity.
 */
package com.lanritia.zzbusydt.util;

import android.app.Activity;
import android.content.Intent;

import com.lanritia.zzbusydt.DialogPromptActivity;
import com.lanritia.zzbusydt.exception.AppException;

public class PromptUtil {
	public static void prompt(Activity mActivity,AppException e){
		Intent intent = new Intent(mActivity, DialogPromptActivity.class);
		DialogPromptActivity.title="温馨提示！";
		DialogPromptActivity.msg=e.getErrorMsg();
		mActivity.startActivity(intent);
	}
}
