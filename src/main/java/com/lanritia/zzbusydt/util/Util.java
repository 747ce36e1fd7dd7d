/*
 * Two launcher helpers. One asks the launcher's favorites provider whether a shortcut titled with
 * the app name exists. The other broadcasts a request to install a shortcut that opens
 * WelcomeActivity.
 */
package com.lanritia.zzbusydt.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.activity.WelcomeActivity;

public class Util {
	/**
	 * 桌面是否已有以软件名称为标题的快捷方式（查询桌面程序的 favorites 表）
	 */
	public static boolean hasInstallShortcut(Context context) {
		boolean hasInstall = false;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor cursor = cr.query(uri, new String[] { "title" }, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		// A launcher without this provider yields a null cursor, which is read as no shortcut.
		if (cursor != null) {
			hasInstall = cursor.getCount() > 0;
			cursor.close();
		}
		return hasInstall;
	}

	/**
	 * 请桌面程序添加打开 WelcomeActivity 的快捷方式，不重复添加
	 */
	public static void addShortcutToDesktop(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// MAIN with LAUNCHER makes the shortcut start the app the same way its launcher icon does.
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, WelcomeActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		context.sendBroadcast(shortcut);
		AppLogger.d("add shortcut");
	}
}
