/*
 * Opens the stop detail screen the way StopActivity does, with a stop name and id. It checks the
 * history row written on opening, the list of routings through that stop in each direction, and
 * the Intent to RouteDetailActivity. The last part inserts a routing straight into the database
 * and builds a new screen to see which stop it shows as the end.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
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
public class StopDetailActivityTest {

	/**
	 * Ids of the position, name and end text views of a row, in the order the expected strings
	 * list them.
	 */
	private static final int[] ROW = { R.id.stop_detail_position, R.id.stop_detail_name, R.id.stop_detail_end };

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
	}

	@Test
	public void listsRoutesThroughTheStopAndOpensOne() {
		// as StopActivity builds it; 二七广场 is on both directions of routings 1 and 2
		Intent intent = new Intent().putExtra("name", "二七广场").putExtra("id", 2);
		StopDetailActivity activity = Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get();
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select id, name, flag from history", null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		// A stop is saved with its id and name and flag 2, where the route detail screen saves
		// flag 1.
		assertEquals("2 二七广场 2", c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2));

		ListView list = (ListView) activity.findViewById(R.id.routelist);
		// Routings 1 and 2 each give one row per direction, 4 in all between header and footer.
		assertEquals(4, list.getAdapter().getCount() - 2);
		assertEquals("1 1路（上行） 开往：花园路农业路", TestSupport.row(list, 1, ROW));
		assertEquals("2 1路（下行） 开往：火车站", TestSupport.row(list, 2, ROW));
		assertEquals("3 2路（上行） 开往：郑东新区", TestSupport.row(list, 3, ROW));
		assertEquals("4 2路（下行） 开往：郑州西站", TestSupport.row(list, 4, ROW));

		// Position 4 is 2路（下行）, so direction 2 must be sent.
		list.performItemClick(null, 4, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("name"));
		assertEquals(2, next.getIntExtra("direction", 0));

		// a routing whose stops are stored in running order shows its last stop as the end
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Routing 16 gets stops 1 to 3 at positions 1 to 3 in direction 1, and stop 2 is 二七广场, so
		// it becomes a fifth row whose end is stop 3, 德化街.
		db.execSQL("insert into routing (id, name, running_time, price) values (16, 'K16', '07:00-19:00', '1元')");
		for (int p = 1; p <= 3; p++) {
			db.execSQL("insert into routing_stop (id, routing_id, stop_id, position, direction) values (?, 16, ?, ?, 1)",
					new Object[] { 60 + p, p, p });
		}
		// A new activity is built because the rows are read when the screen is set up.
		list = (ListView) Robolectric.buildActivity(StopDetailActivity.class, intent).setup().get().findViewById(R.id.routelist);
		assertEquals("5 K16路（上行） 开往：德化街", TestSupport.row(list, 5, ROW));
	}
}
