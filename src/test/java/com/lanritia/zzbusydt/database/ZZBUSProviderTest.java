/*
 * Tests the content provider through the application's ContentResolver, counting rows with a
 * writable database opened directly beside it. It covers list and item queries on routings with a
 * selection, and insert and delete on the routing, routing_stop and stop tables. It also checks
 * MIME types, the exceptions for unsupported URIs, and the route adapter of GetDataAdapter. Data
 * is loaded before each test.
 */
package com.lanritia.zzbusydt.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;
import com.lanritia.zzbusydt.database.DataBaseContract.Routing;
import com.lanritia.zzbusydt.database.DataBaseContract.RoutingStop;
import com.lanritia.zzbusydt.database.DataBaseContract.Stop;
import com.lanritia.zzbusydt.util.GetDataAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZZBUSProviderTest {

	private ContentResolver resolver;
	private SQLiteDatabase db;

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@Test
	public void queriesRoutingListItemAndSelection() {
		// The routing table holds 4 loaded rows.
		assertEquals(4, resolver.query(Routing.CONTENT_URI, null, null, null, null).getCount());
		Cursor c = resolver.query(Routing.CONTENT_URI, null, "name = ?", new String[] { "906" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The _id of the 906 row builds its item URI; the item query asks for two columns only.
		String id = c.getString(c.getColumnIndexOrThrow("_id"));

		Cursor item = resolver.query(Routing.buildRouteUri(id), new String[] { "_id", "name" }, null, null, null);
		assertEquals(1, item.getCount());
		item.moveToFirst();
		assertEquals("906", item.getString(item.getColumnIndexOrThrow("name")));
		// 条目的 _id 与选择条件同时成立
		assertEquals(0, resolver.query(Routing.buildRouteUri(id), null, "name = ?", new String[] { "1" }, null).getCount());
	}

	/**
	 * Reads the arguments as key, value pairs and stores every value by its toString; an odd count
	 * throws on the missing last value.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], pairs[i + 1].toString());
		}
		return v;
	}

	// 插入一行（返回以 _id 建的条目 URI），再按条件删掉
	private void insertThenDelete(Uri list, String table, ContentValues row, String where, String arg) {
		// Rows are counted straight from the table, so the check does not depend on the provider's
		// own query.
		long before = DatabaseUtils.queryNumEntries(db, table);
		// Each row is given _id 100, so insert must return the list URI with "100" appended.
		assertEquals(Uri.withAppendedPath(list, "100"), resolver.insert(list, row));
		assertEquals(before + 1, DatabaseUtils.queryNumEntries(db, table));
		// The selection must match exactly the inserted row, bringing the count back to before.
		assertEquals(1, resolver.delete(list, where, new String[] { arg }));
		assertEquals(before, DatabaseUtils.queryNumEntries(db, table));
	}

	@Test
	public void insertsAndDeletesOnEachTable() {
		insertThenDelete(Routing.CONTENT_URI, "routing",
				values("_id", 100, "id", 5, "name", "B1", "running_time", "06:00-22:00", "price", "2元"), "name = ?", "B1");
		insertThenDelete(RoutingStop.CONTENT_URI, "routing_stop",
				values("_id", 100, "routing_id", 5, "stop_id", 1), "routing_id = ?", "5");
		insertThenDelete(Stop.CONTENT_URI, "stop",
				values("_id", 100, "id", 25, "name", "农业路", "first_letter", "nyl", "first_word", "农"), "id = ?", "25");
	}

	@Test
	public void typesAndUnknownUris() {
		for (Uri list : new Uri[] { Routing.CONTENT_URI, RoutingStop.CONTENT_URI, Stop.CONTENT_URI }) {
			// Each list URI's type ends in vnd.zzbus. plus its last path segment, with dir for the
			// list and item for list/1.
			String type = "/vnd.zzbus." + list.getLastPathSegment();
			assertEquals("vnd.android.cursor.dir" + type, resolver.getType(list));
			assertEquals("vnd.android.cursor.item" + type, resolver.getType(Uri.withAppendedPath(list, "1")));
		}

		Uri route = DataBaseContract.Route.CONTENT_URI;
		// The Route URI supports neither query nor insert, and the stop list cannot be queried
		// although it can be inserted into and typed.
		assertThrows(UnsupportedOperationException.class, () -> resolver.query(route, null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.query(Stop.CONTENT_URI, null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(route, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(Routing.buildRouteUri("1"), null, null));
		// A routing item cannot be deleted, and the Collect URI has no type at all.
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(DataBaseContract.Collect.CONTENT_URI));
	}

	@Test
	public void routeAdapterHoldsRoutingRows() {
		// The adapter holds the 4 routing rows, and a row view's channel_item_txt shows that row's
		// _id.
		SimpleCursorAdapter adapter = new GetDataAdapter(RuntimeEnvironment.getApplication()).getRouteValue();
		assertEquals(4, adapter.getCount());
		Cursor c = (Cursor) adapter.getItem(2);
		String id = c.getString(c.getColumnIndexOrThrow("_id"));
		TextView txt = (TextView) adapter.getView(2, null, null).findViewById(R.id.channel_item_txt);
		assertEquals(id, txt.getText().toString());
	}
}
