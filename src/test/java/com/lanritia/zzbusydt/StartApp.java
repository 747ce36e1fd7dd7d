/*
 * Runs the app under Robolectric the way the launcher would. It starts the test server, then
 * resolves and builds the package's launcher activity. It waits for that activity's explanation
 * text and for it to finish, builds the activity it started, and prints the text of every channel
 * page and the page badge. Both waits go through TestSupport.waitFor, so the run continues only
 * once those conditions hold.
 */
package com.lanritia.zzbusydt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): opens the app as a user does, from its launcher entry through the
 * first-run data load to the home screen, with the replacement bus server running, and prints
 * what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = TestSupport.startServer();
		System.out.println("bus server: " + System.getProperty("zzbus.server"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		final Activity welcome = Robolectric.buildActivity(cls, launcher).setup().get();
		System.out.println("launcher: " + cls.getSimpleName());
		final TextView explain = (TextView) welcome.findViewById(R.id.showexplain);
		TestSupport.waitFor(() -> explain.length() > 0);
		System.out.println("welcome: " + explain.getText());
		TestSupport.waitFor(() -> welcome.isFinishing());
		// The Intent the welcome screen started gives the home activity's class and is passed on
		// unchanged.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("home: " + home.getClass().getSimpleName());
		// The first child of gird_lay is taken as the paging container, whose children are the
		// pages.
		ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gird_lay)).getChildAt(0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			System.out.println("page " + (i + 1) + ":");
			print((ViewGroup) pages.getChildAt(i));
		}
		System.out.println("page badge: " + ((TextView) home.findViewById(R.id.pageinfo_num)).getText());
		server.stop(0);
	}

	/** Prints every shown text of one page of channels. */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Recurses into nested groups and prints only non-empty TextViews, so layout wrappers
			// add no lines.
			if (child instanceof TextView && ((TextView) child).length() > 0) {
				System.out.println("  " + ((TextView) child).getText());
			} else if (child instanceof ViewGroup) {
				print((ViewGroup) child);
			}
		}
	}
}
