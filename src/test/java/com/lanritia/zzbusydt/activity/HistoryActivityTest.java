/*
 * Tests the history list: setUp writes, through Record.addHistory, a route entry, a stop entry, a
 * wait entry and fourteen more route entries, 17 in all. The list shows fifteen at a time between
 * a header and a footer, and the footer's more button loads the rest and hides itself once no full
 * page remains. Tapping a row opens the screen its flag names: 1 route detail, 2 stop detail, 3
 * wait screen. A confirmed long press deletes one row, and the clear item empties the table.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.bean.HistoryBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private SQLiteDatabase db;
	private HistoryActivity activity;
	private ListView list;

	// 一条路线、一条站点、一条候车，再补到 17 条
	@Before
	public void load() throws Exception {
		TestSupport.loadData();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		history(1, 0, "2", 2, null, 0, null);
		history(2, 7, "紫荆山", 0, null, 0, null);
		history(3, 0, "906", 1, "郑东新区", 4, "火车站");
		// i runs from 3 to 16, fourteen rows, making 17 with the three above.
		for (int i = 3; i < 17; i++) {
			history(1, 0, "101", 1, null, 0, null);
		}
		activity = Robolectric.setupActivity(HistoryActivity.class);
		list = (ListView) activity.findViewById(R.id.historylist);
	}

	private void history(int flag, int id, String name, int direction, String ename, int position, String waitname) {
		HistoryBean bean = new HistoryBean();
		bean.setFlag(flag);
		bean.setId(id);
		bean.setName(name);
		bean.setDirection(direction);
		bean.setEname(ename);
		bean.setPosition(position);
		bean.setWaitname(waitname);
		Record.addHistory(bean, db);
	}

	private Intent tap(int position) {
		list.performItemClick(null, position, position - 1);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pagesRowsAndOpensScreenByFlag() {
		View more = activity.findViewById(R.id.customlistview_footer_content);
		assertEquals(17, list.getAdapter().getCount()); // 15 行加头尾
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// All 17 entries plus header and footer make 19 positions.
		assertEquals(19, list.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility()); // 17 < 30，不再加载

		Intent route = tap(1);
		assertEquals(RouteDetailActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("2", route.getStringExtra("name"));
		assertEquals(2, route.getIntExtra("direction", -1));
		Intent stop = tap(2);
		assertEquals(StopDetailActivity.class.getName(), stop.getComponent().getClassName());
		assertEquals(7, stop.getIntExtra("id", -1));
		assertEquals("紫荆山", stop.getStringExtra("name"));
		Intent wait = tap(3);
		assertEquals(GPSWaitActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("906", wait.getStringExtra("name"));
		assertEquals("火车站", wait.getStringExtra("waitname"));
	}

	@Test
	public void deletesOneAfterConfirmAndClearsAll() {
		// Position 2, id 1, is the stop entry, the only flag 2 row, so confirming leaves 16.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "history", "flag = 2", null));
		assertEquals(16, DatabaseUtils.queryNumEntries(db, "history"));

		TestSupport.clickMenu(activity, "清空");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "history"));
		// Only the header and footer remain.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nullexplain).getVisibility());
	}
}
