/*
 * Exercises WaitSearchActivity, whose rows come from the routing and routing_stop tables. It
 * checks the direction tabs, the Intent to RouteDetailActivity, and paging by routing id through
 * the footer's load-more view. Data is loaded before each test; rows are read through
 * TestSupport.row with ROW, and counts take the header and footer off the adapter count.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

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
public class WaitSearchActivityTest {

	/**
	 * Ids of the position, name, start and end text views of a route row, in the order the
	 * expected strings list them.
	 */
	private static final int[] ROW = { R.id.routing_item_position, R.id.routing_item_name, R.id.routing_item_start, R.id.routing_item_end };

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
	}

	@Test
	public void listsRoutesOfEitherDirectionAndOpensOne() {
		WaitSearchActivity activity = Robolectric.setupActivity(WaitSearchActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.routelist);
		assertEquals(4, list.getAdapter().getCount() - 2);
		assertEquals("1 1路(06:00-22:30) 起点：火车站 终点：花园路农业路", TestSupport.row(list, 1, ROW));

		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals("3 101路(06:30-21:00) 起点：郑州西站 终点：火车站", TestSupport.row(list, 3, ROW));
		// In the second direction, position 3 is 101 starting at 郑州西站, and its click must send
		// direction 2.
		list.performItemClick(null, 3, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("name"));
		assertEquals(2, next.getIntExtra("direction", 0));
	}

	@Test
	public void routingsAboveRid15WaitForLoadMore() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Routing 16 gets 火车站 at position 1 and 二七广场 at position 2 in direction 1; routing 31 gets
		// a single stop.
		db.execSQL("insert into routing (id, name, running_time, price) values (?, ?, ?, ?)",
				new Object[] { 16, "K16", "07:00-19:00", "1元" });
		db.execSQL("insert into routing_stop (id, routing_id, stop_id, position, direction) values (?, ?, ?, ?, ?)",
				new Object[] { 61, 16, 1, 1, 1 });
		db.execSQL("insert into routing_stop (id, routing_id, stop_id, position, direction) values (?, ?, ?, ?, ?)",
				new Object[] { 62, 16, 2, 2, 1 });
		db.execSQL("insert into routing (id, name, running_time, price) values (?, ?, ?, ?)",
				new Object[] { 31, "K31", "07:00-19:00", "1元" });
		db.execSQL("insert into routing_stop (id, routing_id, stop_id, position, direction) values (?, ?, ?, ?, ?)",
				new Object[] { 63, 31, 1, 1, 1 });
		WaitSearchActivity activity = Robolectric.setupActivity(WaitSearchActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.routelist);
		// Neither added routing shows on the first page, which still holds the 4 loaded routes.
		assertEquals(4, list.getAdapter().getCount() - 2);
		activity.findViewById(R.id.customlistview_footer_content).performClick();
		// One click adds routing 16 only, so 5 rows, and K31 is still absent.
		assertEquals(5, list.getAdapter().getCount() - 2);
		// the end is the stop with the highest position
		assertEquals("16 K16路(07:00-19:00) 起点：火车站 终点：二七广场", TestSupport.row(list, 5, ROW));

		// another direction and back starts again from rid 15
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		// Paging is reset by the direction switch, so one click again gives 5 rows.
		assertEquals(4, list.getAdapter().getCount() - 2);
		activity.findViewById(R.id.customlistview_footer_content).performClick();
		assertEquals(5, list.getAdapter().getCount() - 2);
	}
}
