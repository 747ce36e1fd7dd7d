/*
 * Drives the about-software screen: each introduction button must start its screen, the wait
 * button shows a banner instead, the support button only writes one OffersManager log line, and
 * the home item returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes. A second test
 * opens the screen with the showmsg extra and expects the settings banner; a third checks that the
 * about-us screen shows the app name and version.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutSoftActivityTest {

	/**
	 * Clicks the button and returns the class name of the next started activity, or null when the
	 * click started none; getNextStartedActivity consumes the intent, so each call sees only its
	 * own click's result.
	 */
	private static String opens(AboutSoftActivity activity, int button) {
		activity.findViewById(button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheirScreensAndHomeGoesBack() {
		AboutSoftActivity activity = Robolectric.setupActivity(AboutSoftActivity.class);
		// Without the showmsg extra the settings banner must not appear.
		assertFalse(TestSupport.shows(activity, "这软件怎么会有设置呢"));
		assertEquals(CollectActivity.class.getName(), opens(activity, R.id.introduce_collect));
		assertEquals(RouteActivity.class.getName(), opens(activity, R.id.introduce_route));
		assertEquals(StopActivity.class.getName(), opens(activity, R.id.introduce_stop));
		assertEquals(BusLineSearchActivity.class.getName(), opens(activity, R.id.introduce_map));
		assertEquals(TransferActivity.class.getName(), opens(activity, R.id.introduce_tranfer));

		assertNull(opens(activity, R.id.introduce_wait));
		assertTrue(TestSupport.shows(activity, "请去收藏列表或者站点详情中查询..."));
		assertNull(opens(activity, R.id.introduce_supportus));
		// Exactly one entry under this tag shows the support button reached its offers call once
		// and started nothing.
		assertEquals(1, ShadowLog.getLogsForTag("OffersManager").size());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masking the flags checks that CLEAR_TOP is set whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingOpensWithBanner() {
		Intent intent = new Intent().putExtra("showmsg", true);
		AboutSoftActivity activity = Robolectric.buildActivity(AboutSoftActivity.class, intent).setup().get();
		assertTrue(TestSupport.shows(activity, "这软件怎么会有设置呢..还是看看说明吧.."));
	}

	@Test
	public void aboutUsShowsNameAndVersion() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		assertTrue(TestSupport.shows(activity, "郑州公交一点通"));
		assertTrue(TestSupport.shows(activity, "版本：1.0"));
	}
}
