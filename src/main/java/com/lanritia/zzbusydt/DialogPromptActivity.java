/*
 * Shows a dialog-styled screen whose title and message come from the static fields title and msg.
 * A touch that reaches the activity itself closes it, as does the yes button. A click on the inner
 * layout only shows a toast telling the user to tap outside.
 */
package com.lanritia.zzbusydt;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DialogPromptActivity extends Activity {
	private Button confirm;
	LinearLayout layout;
	TextView dialog_title, dialog_msg;
	/**
	 * These are shared by every instance and read once in onCreate, so callers must set them
	 * before starting the activity; later changes are not shown.
	 */
	public static String title="";
	public static String msg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogprompt);
		confirm = (Button) findViewById(R.id.dialog_yes_btn);
		layout = (LinearLayout) findViewById(R.id.dialog_layout);
		
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		
		dialog_msg = (TextView) findViewById(R.id.dialog_msg);
		dialog_msg.setText(msg);
		
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * Touches that no child view consumes end up here, so any such touch closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	public void dialog_yes_btn_onclick(View view){
		finish();
	}
}
