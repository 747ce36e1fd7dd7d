/*
 * Exercises the route list screen against data loaded before each test by TestSupport.loadData. It
 * covers the direction tabs in the action bar, paging through the footer's load-more view, and the
 * route suggestions of the menu's search view. Every path ends in an Intent to RouteDetailActivity
 * carrying the route name and direction, plus the collect flag when the screen was opened with it.
 * The list adapter wraps one header and one footer view, so route counts take 2 off the adapter
 * count and the first route sits at position 1.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

	/**
	 * Ids of the position, name, start and end text views of a route row, in the order the
	 * expected strings of TestSupport.row list them.
	 */
	private static final int[] ROW = { R.id.routing_item_position, R.id.routing_item_name, R.id.routing_item_start, R.id.routing_item_end };

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
	}

	@Test
	public void listsEitherDirectionAndOpensARouteInCollectMode() {
		Intent intent = new Intent().putExtra("collect", true);
		RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		// The collect mode shows the hint 请先选择路线 as soon as the screen opens.
		assertTrue(TestSupport.shows(activity, "请先选择路线"));
		ListView list = (ListView) activity.findViewById(R.id.routelist);
		// 6 adapter entries minus header and footer leave 4 routes in the first direction.
		assertEquals(4, list.getAdapter().getCount() - 2);
		assertEquals("1 1路(06:00-22:30) 起点：火车站 终点：花园路农业路", TestSupport.row(list, 1, ROW));

		// The second navigation item switches the list to the other direction, where row 3 is 101
		// starting at 郑州西站; a click on it must send direction 2.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals("3 101路(06:30-21:00) 起点：郑州西站 终点：火车站", TestSupport.row(list, 3, ROW));
		list.performItemClick(null, 3, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("name"));
		assertEquals(2, next.getIntExtra("direction", 0));
		assertTrue(next.getBooleanExtra("collect", false));
	}

	@Test
	public void loadMoreShowsFifteenMoreRows() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// rid 5 through 34 adds 30 routes in direction 1, more than one page can hold.
		for (int rid = 5; rid < 35; rid++) {
			db.execSQL("insert into route (rid, name, rtime, sname, ename, direction, price) values (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { rid, "K" + rid, "06:00-22:00", "火车站", "南三环", 1, "1元" });
		}
		RouteActivity activity = Robolectric.setupActivity(RouteActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.routelist);
		// The first page holds 15 routes, and each click on the footer's content view appends 15
		// more, so one click gives 30.
		assertEquals(15, list.getAdapter().getCount() - 2);
		activity.findViewById(R.id.customlistview_footer_content).performClick();
		assertEquals(30, list.getAdapter().getCount() - 2);
		assertEquals("30 K30路(06:00-22:00) 起点：火车站 终点：南三环", TestSupport.row(list, 30, ROW));
		// the list itself is told of the new rows
		assertEquals(32, list.getCount());

		// another direction and back starts again from 15 rows
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		// Paging is reset by the direction switch, so one load-more click again gives 15 + 15 =
		// 30.
		assertEquals(15, list.getAdapter().getCount() - 2);
		activity.findViewById(R.id.customlistview_footer_content).performClick();
		assertEquals(30, list.getAdapter().getCount() - 2);
	}

	@Test
	public void suggestsRoutesByNameAndOpensOne() {
		RouteActivity activity = Robolectric.setupActivity(RouteActivity.class);
		Menu menu = new RoboMenu(activity);
		// The options menu is built on a RoboMenu by hand, because the test needs the search
		// item's action view.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// ActionBarSherlock wraps its collapsible SearchView for the platform's action bar
		SearchView search = (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
		// The query is only typed and not submitted; among the loaded routes only 101 matches
		// "10".
		search.setQuery("10", false);
		Cursor c = search.getSuggestionsAdapter().getCursor();
		assertEquals(1, c.getCount());
		View item = search.getSuggestionsAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("101路", ((TextView) item.findViewById(R.id.routing_search_name)).getText().toString());
		assertEquals("开往：郑州西站", ((TextView) item.findViewById(R.id.routing_search_end)).getText().toString());

		// what the drop-down calls on a tap
		AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.abs__search_src_text);
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("name"));
		// A suggestion opens direction 1, whereas the same route picked from the second tab sends
		// direction 2.
		assertEquals(1, next.getIntExtra("direction", 0));
	}
}
