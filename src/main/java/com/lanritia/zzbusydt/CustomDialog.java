/*
 * A Builder collects a title, a message and two button texts with their listeners. create then
 * inflates R.layout.custom_dialog, fills the two text views, wires both buttons and sets the
 * layout as the dialog's content. Each setter returns the Builder so calls chain, and any value
 * not set stays null. The dialog drops its title bar in its constructor, before create gives it a
 * content view. A button click only calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, so closing the dialog is left to that listener.
 */
package com.lanritia.zzbusydt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 自定义提示框：标题、内容和确定/取消两个按钮，由 Builder 创建。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Window features have to be requested before any content is set, which is why this runs
		// here and setContentView runs only later in create.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);

			button(layout, R.id.custom_dialog_positive, positiveButtonText, positiveButtonClickListener,
					dialog, DialogInterface.BUTTON_POSITIVE);
			button(layout, R.id.custom_dialog_negative, negativeButtonText, negativeButtonClickListener,
					dialog, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			return dialog;
		}

		/** 按钮显示文字，点击时以 which 调用它的监听器 */
		private static void button(View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final CustomDialog dialog, final int which) {
			Button button = (Button) layout.findViewById(id);
			button.setText(text);
			// The DialogInterface listener is adapted to a plain View click, and which lets one
			// listener tell the two buttons apart.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
