/*
 * createDialog builds a title-less, cancelable dialog with the loading layout already set.
 */
package com.lanritia.zzbusydt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;

/**
 * 加载中对话框：转圈的进度条和一行提示文字，可取消。
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context) {
		super(context);
	}

	public static LoadingProgressDialog createDialog(Context context) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_progress_dialog);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Use this only on a dialog from createDialog: until its layout is set, the message view is
	 * not found.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.loading_progress_message)).setText(message);
	}
}
