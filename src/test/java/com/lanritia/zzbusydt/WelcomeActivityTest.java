/*
 * Checks the launch screen: a first launch announces the data load, fills the route, stop, routing
 * and routing_stop tables, asks the launcher for one shortcut and finishes. A second launch of the
 * same version leaves the explanation empty, starts MainActivity and loads nothing more. The
 * shortcut count covers every broadcast the application has sent during the test, so a count still
 * at 1 after the second launch shows no new request.
 */
package com.lanritia.zzbusydt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.lanritia.zzbusydt.activity.MainActivity;
import com.lanritia.zzbusydt.activity.WelcomeActivity;
import com.lanritia.zzbusydt.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private static long count(SQLiteDatabase db, String table) {
		return android.database.DatabaseUtils.queryNumEntries(db, table);
	}

	/**
	 * Counts broadcasts with the launcher's install-shortcut action among all those the shadow
	 * application recorded.
	 */
	private long shortcutRequests() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void firstLaunchLoadsDataThenOpensHome() throws Exception {
		final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		final TextView explain = (TextView) welcome.findViewById(R.id.showexplain);
		TestSupport.waitFor(() -> explain.getText().toString().contains("首次打开"));
		// Ends when the screen has either started its next activity or begun finishing; the
		// assertion then insists on finishing.
		TestSupport.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
		assertTrue(welcome.isFinishing());

		// The same handle is read again after the second launch, so an unchanged routing_stop
		// count of 60 shows the data was not loaded twice.
		SQLiteDatabase db = new DatabaseHelper(welcome).getReadableDatabase();
		assertEquals(8, count(db, "route"));
		assertEquals(24, count(db, "stop"));
		assertEquals(4, count(db, "routing"));
		assertEquals(60, count(db, "routing_stop"));
		assertEquals(1, shortcutRequests());

		// a second launch of the same version loads nothing and opens home after its pause
		ActivityController<WelcomeActivity> second = Robolectric.buildActivity(WelcomeActivity.class).setup();
		TestSupport.waitFor(() -> second.get().isFinishing());
		Intent next = shadowOf(second.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", ((TextView) second.get().findViewById(R.id.showexplain)).getText().toString());
		assertEquals(1, shortcutRequests());
		assertEquals(60, count(db, "routing_stop"));
	}
}
