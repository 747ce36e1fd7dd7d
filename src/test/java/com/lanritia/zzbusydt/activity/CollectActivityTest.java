/*
 * Tests the favourites list against a database filled by the shared data load and then given two
 * collect rows. The adapter counts a header and a footer around the rows, so two favourites give
 * four positions and the first favourite sits at position 1. Tapping a row opens the wait screen
 * with that favourite's fields, the add item opens the route list in collect mode, a long press
 * asks for confirmation before deleting, and the clear item empties the table and shows the
 * empty-list explanation.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	private SQLiteDatabase db;
	private CollectActivity activity;
	private ListView list;

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		collect("1", 1, "花园路农业路", 3, "德化街");
		collect("2", 2, "郑州西站", 5, "二七广场");
		// Set up after the inserts, so the activity reads both rows when it is created.
		activity = Robolectric.setupActivity(CollectActivity.class);
		list = (ListView) activity.findViewById(R.id.routelist);
	}

	// 同 GPSWaitActivity.addCollect 写入一条收藏
	private void collect(String name, int direction, String ename, int position, String waitname) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("direction", direction);
		cv.put("ename", ename);
		cv.put("position", position);
		cv.put("waitname", waitname);
		db.insert("collect", null, cv);
	}

	private void longPressRow1Then(int button) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void listsFavouritesOpensWaitScreenAndAdds() {
		assertEquals(View.GONE, activity.findViewById(R.id.nullexplain).getVisibility());
		assertEquals(4, list.getAdapter().getCount()); // 两行加头尾
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("候于：二七广场", ((TextView) row.findViewById(R.id.routing_item_start)).getText().toString());

		list.performItemClick(row, 2, 1);
		Intent wait = shadowOf(activity).getNextStartedActivity();
		assertEquals(GPSWaitActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("2", wait.getStringExtra("name"));
		assertEquals(2, wait.getIntExtra("direction", -1));
		assertEquals("郑州西站", wait.getStringExtra("ename"));
		assertEquals("二七广场", wait.getStringExtra("waitname"));
		assertEquals(5, wait.getIntExtra("position", -1));

		TestSupport.clickMenu(activity, "添加");
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("collect", false));
	}

	@Test
	public void deletesOneAfterConfirmAndClearsAll() {
		longPressRow1Then(R.id.custom_dialog_negative);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "collect"));
		longPressRow1Then(R.id.custom_dialog_positive);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "collect", "name = ?", new String[] { "2" }));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "collect"));
		assertEquals(3, list.getAdapter().getCount());

		TestSupport.clickMenu(activity, "清空");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "collect"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nullexplain).getVisibility());

		// 空表打开时显示提示
		CollectActivity empty = Robolectric.setupActivity(CollectActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nullexplain).getVisibility());
	}
}
