/*
 * Tests the bus wait screen against the local bus server, reached through route detail the way a
 * user reaches it. Each test resets the static title and msg of DialogPromptActivity, loads the
 * data, opens the database and starts the server; tearDown stops it and clears the zzbus.server
 * property so later tests do not point at a closed port. Replies are read once the list's adapter
 * is replaced, and rows are matched by pattern because the server's numbers vary within a range.
 * The tests cover listing, history and favourite writes, refresh, sharing, a failed refresh, an
 * unknown routing and the prompt shown when the server is down.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.zzbusydt.DialogPromptActivity;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPSWaitActivityTest {
	private HttpServer server;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// The prompt's texts live in static fields that outlive a test, so they are emptied before
		// each one.
		DialogPromptActivity.title = "";
		DialogPromptActivity.msg = "";
		TestSupport.loadData();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("zzbus.server");
	}

	/** Route detail of this routing and direction, tap the stop at index, open the wait screen it asks for. */
	private GPSWaitActivity open(Intent detailIntent, int index) {
		// Built with the given name and direction; the stop at index is clicked with its own
		// freshly built row view, and the intent this starts is used unchanged to build the wait
		// screen.
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, detailIntent).setup().get();
		ListView stops = (ListView) detail.findViewById(R.id.routedetail);
		stops.performItemClick(stops.getAdapter().getView(index, null, stops), index, index);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		return Robolectric.buildActivity(GPSWaitActivity.class, intent).setup().get();
	}

	/** Waits for a reply other than the one the list shows now, returns its rows. */
	private String rows(GPSWaitActivity activity, ListAdapter old) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.gpswait_list);
		// A null old accepts any adapter; otherwise the wait ends only when the adapter is a
		// different object, which is how a finished refresh is told apart from the rows already
		// shown.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item's toString followed by '|', so two rows read like 距本站1站|约3分钟|.
			sb.append(list.getAdapter().getItem(i)).append('|');
		}
		return sb.toString();
	}

	private long collects(String name) {
		return DatabaseUtils.queryNumEntries(db, "collect", "name = ?", new String[] { name });
	}

	@Test
	public void listsServerRowsCollectsOnceRefreshesAndShares() throws Exception {
		GPSWaitActivity activity = open(new Intent().putExtra("name", "1").putExtra("direction", 1), 2);
		// third stop (k = 2): the next bus is at most two stops and one headway away
		String rows = rows(activity, null);
		// Two rows: stops away, 0 to 2 since the waited stop is the third, and minutes, 1 to 6.
		assertTrue(rows, rows.matches("距本站[0-2]站\\|约[1-6]分钟\\|"));
		// Opening the wait screen records exactly one history row with flag 3 for this line and
		// stop.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "history", "flag = 3 and name = '1' and waitname = '德化街'"));
		assertEquals("候车站点：德化街", ((TextView) activity.findViewById(R.id.routepoint)).getText().toString());

		TestSupport.clickMenu(activity, "收藏");
		assertEquals(1, collects("1"));
		// A second tap must not add a duplicate row; it shows the already-collected banner, which
		// waitFor keeps polling for while the first banner is still up.
		TestSupport.clickMenu(activity, "收藏");
		// shown once the first banner's three seconds are over
		TestSupport.waitFor(() -> TestSupport.shows(activity, "亲，这条路线的这个候车点已经添加进收藏了.."));
		assertEquals(1, collects("1"));

		// Kept so rows can wait for the adapter the refresh sets.
		ListAdapter first = ((ListView) activity.findViewById(R.id.gpswait_list)).getAdapter();
		TestSupport.clickMenu(activity, "刷新");
		rows = rows(activity, first);
		assertTrue(rows, rows.matches("距本站[0-2]站\\|约[1-6]分钟\\|"));

		TestSupport.clickMenu(activity, "分享");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share goes through a chooser; the send intent holding the text is its EXTRA_INTENT
		// extra.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.matches("1路上行候车详情:候车站点：德化街  候车信息：1:距本站[0-2]站;2:约[1-6]分钟;"));

		// a refresh that gets no reply keeps the rows shown
		server.stop(0);
		// With the server stopped the refresh fails and starts another activity; after the looper
		// runs, the list still holds its two rows.
		TestSupport.clickMenu(activity, "刷新");
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) activity.findViewById(R.id.gpswait_list)).getAdapter().getCount());
	}

	@Test
	public void collectExtraSingleRouteAndUnknownRouting() throws Exception {
		// route 101 sends its bare name; the "collect" extra saves the stop before any reply
		GPSWaitActivity single = open(new Intent().putExtra("name", "101").putExtra("direction", 2)
				.putExtra("collect", true), 3);
		// Saved when the screen opens, before any reply arrives.
		assertEquals(1, collects("101"));
		String rows = rows(single, null);
		// The fourth stop, so the bus may be up to three stops away.
		assertTrue(rows, rows.matches("距本站[0-3]站\\|约[1-6]分钟\\|"));

		// An intent made by hand for a routing the data does not hold; the single reply row asks
		// the user to refresh.
		Intent unknown = new Intent().putExtra("name", "999").putExtra("direction", 0).putExtra("ename", "火车站")
				.putExtra("waitname", "火车站").putExtra("position", 1);
		GPSWaitActivity none = Robolectric.buildActivity(GPSWaitActivity.class, unknown).setup().get();
		assertEquals("未查询到候车信息，请点击刷新按钮重试查询！|", rows(none, null));
	}

	@Test
	public void serverDownOpensPromptThatClosesOnButtonOrOutsideTouch() throws Exception {
		// Stopping the server keeps the property, so the request goes to a closed port and fails.
		server.stop(0); // zzbus.server still names its port
		GPSWaitActivity activity = open(new Intent().putExtra("name", "1").putExtra("direction", 1), 0);
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogPromptActivity.class.getName(), prompt.getComponent().getClassName());

		// Built from the very intent the wait screen started, so it shows the texts that screen
		// set.
		DialogPromptActivity dialog = Robolectric.buildActivity(DialogPromptActivity.class, prompt).setup().get();
		assertEquals("温馨提示！", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("查询失败，请检查网络连接后重试", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// A tap inside the dialog only shows a hint toast and keeps it open; the yes button then
		// closes it.
		dialog.findViewById(R.id.dialog_layout).performClick();
		assertEquals("提示：点击窗口外部关闭窗口！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.dialog_yes_btn).performClick();
		assertTrue(dialog.isFinishing());

		DialogPromptActivity again = Robolectric.buildActivity(DialogPromptActivity.class, prompt).setup().get();
		long now = SystemClock.uptimeMillis();
		// onTouchEvent is called directly with a down event at (0, 0), the way the activity
		// receives touches outside its window; a new copy of the prompt must finish on it.
		again.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(again.isFinishing());
	}
}
