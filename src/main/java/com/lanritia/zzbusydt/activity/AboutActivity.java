/*
 * Shows the about screen, fills the version label from the installed package's versionName and
 * closes when the action bar's home button is pressed.
 */
package com.lanritia.zzbusydt.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.util.AppLogger;

/**
 * 关于我们: the app's name, its version and one line on what it does.
 */
public class AboutActivity extends SherlockActivity {

	private TextView about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setTitle("关于我们");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		about_version = (TextView) findViewById(R.id.about_version);
		// 版本号取自清单的versionName
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			about_version.setText("版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the error is logged and the label keeps whatever text
			// the layout gives it.
			AppLogger.e("读取版本号失败", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every item is reported as handled, but only home acts, by finishing this activity.
		return true;
	}
}
