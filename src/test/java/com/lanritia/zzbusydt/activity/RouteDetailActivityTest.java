/*
 * Opens the route detail screen with name and direction extras and checks the stop list, the
 * running time, and the 切换 and 分享 menu items. It also checks the single history row written on
 * opening and the Intents to the map and wait screens. Data is loaded before each test, and menu
 * items are picked by title through TestSupport.clickMenu.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest {

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
	}

	@Test
	public void showsStopsSwitchesAndShares() {
		Intent intent = new Intent().putExtra("name", "1").putExtra("direction", 1);
		RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.routedetail);
		// Route 1 in direction 1 has 8 stops, the first being 火车站; the adapter here has no header,
		// so position 0 is the first stop.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("火车站", list.getAdapter().getItem(0));
		assertEquals("运行时间：06:00-22:30", ((TextView) activity.findViewById(R.id.routetime)).getText().toString());

		TestSupport.clickMenu(activity, "切换");
		// 切换 reverses the direction, so the former last stop 花园路农业路 now comes first.
		assertEquals("花园路农业路", list.getAdapter().getItem(0));

		TestSupport.clickMenu(activity, "分享");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// 分享 starts a chooser, and the text lives in the Intent wrapped in its EXTRA_INTENT.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// After the switch the text names the 下行 direction, the time and price, and the stops from
		// 花园路农业路 joined by →.
		assertTrue(text, text.startsWith("1路下行路线详情:运行时间：06:00-22:30 1元  经过站点：花园路农业路→"));
	}

	@Test
	public void recordsHistoryAndOpensMapAndWaitScreens() {
		Intent intent = new Intent().putExtra("name", "2").putExtra("direction", 2);
		RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select name, direction, flag from history", null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		// Route 2 in direction 2 is saved as name 2, direction 2, flag 1.
		assertEquals("2 2 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));

		TestSupport.clickMenu(activity, "地图上显示");
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusLineSearchActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("2", map.getStringExtra("name"));

		ListView list = (ListView) activity.findViewById(R.id.routedetail);
		// A tap on position 3 must open the wait screen with direction 1, end 郑州西站, the tapped
		// stop 二七广场 and position 4, even though the screen was opened with direction 2.
		list.performItemClick(null, 3, 3);
		Intent wait = shadowOf(activity).getNextStartedActivity();
		assertEquals(GPSWaitActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("2", wait.getStringExtra("name"));
		assertEquals(1, wait.getIntExtra("direction", -1));
		assertEquals("郑州西站", wait.getStringExtra("ename"));
		assertEquals("二七广场", wait.getStringExtra("waitname"));
		assertEquals(4, wait.getIntExtra("position", 0));
	}
}
