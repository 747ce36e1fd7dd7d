/*
 * Runs the transfer search screen against a local HTTP server from TestSupport.startServer;
 * tearDown stops it and clears the zzbus.server property. query fills both stop fields, clicks the
 * search button and waits in rowsAfter for the reply's adapter. rowsAfter then joins every item
 * with '|', so one row reads "1路|". The tests cover field errors that send no request, direct and
 * one-change results, the no-result message, refresh and share, and a search that gets no reply.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
	private HttpServer server;
	private TransferActivity activity;
	private AutoCompleteTextView start, end;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.loadData();
		server = TestSupport.startServer();
		activity = Robolectric.setupActivity(TransferActivity.class);
		start = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextstart);
		end = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextend);
		list = (ListView) activity.findViewById(R.id.transfer_list);
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("zzbus.server");
	}

	/** Types both stops, taps 查询 and returns the rows of the reply. */
	private String query(String from, String to) throws Exception {
		start.setText(from);
		end.setText(to);
		// The adapter shown before the click is kept, so the wait ends only on the adapter built
		// from this reply and not on rows left by an earlier query.
		ListAdapter old = list.getAdapter();
		activity.findViewById(R.id.transfersearch).performClick();
		return rowsAfter(old);
	}

	private String rowsAfter(ListAdapter old) throws Exception {
		// Waits until the list holds an adapter that is neither null nor old.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(list.getAdapter().getItem(i)).append('|');
		}
		return sb.toString();
	}

	@Test
	public void blankOrUnknownStopGetsFieldErrorAndNoRequest() {
		ListAdapter names = start.getAdapter();
		// Both stop fields offer the 24 loaded stop names, 火车站 first.
		assertEquals(24, names.getCount());
		assertEquals("火车站", names.getItem(0));

		activity.findViewById(R.id.transfersearch).performClick();
		// An empty start is caught on the start field; an unknown end such as 火星 is caught on the
		// end field.
		assertEquals("请输入或者选择正确的起始站点", start.getError().toString());
		start.setText("火车站");
		end.setText("火星");
		activity.findViewById(R.id.transfersearch).performClick();
		assertEquals("请输入或者选择正确的结束站点", end.getError().toString());
		// No dialog and no list adapter show that neither click started a request.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(list.getAdapter());
	}

	@Test
	public void listsDirectAndChangeRoutesOrSorryRefreshesAndShares() throws Exception {
		assertEquals("1路|", query("火车站", "紫荆山"));
		TestSupport.clickMenu(activity, "分享");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The shared text numbers each result and ends each with ';'.
		assertEquals("从火车站到紫荆山的线路有：1：1路;",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// no routing runs from one to the other: pairs with one change, the shortest first
		String rows = query("火车站", "会展中心");
		assertTrue(rows, rows.startsWith("1路→2路|") && rows.contains("101路→2路|") && rows.contains("1路→906路|"));
		ListAdapter old = list.getAdapter();
		// 刷新 repeats the last query and must give the same rows in the same order.
		TestSupport.clickMenu(activity, "刷新");
		assertEquals(rows, rowsAfter(old));

		// A query without results still sets an adapter, holding the single hint row.
		assertEquals("没有查询到换乘信息.您可以输入相近的站点继续查询.|", query("郑州大学", "龙子湖"));

		// a search that gets no reply keeps the rows shown
		server.stop(0);
		activity.findViewById(R.id.transfersearch).performClick();
		// With the server down, the test waits until the activity has started another activity;
		// peek leaves that Intent in place, and idling the looper runs what the failure posted.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The single hint row from the previous query is still shown.
		assertEquals(1, list.getAdapter().getCount());
	}
}
