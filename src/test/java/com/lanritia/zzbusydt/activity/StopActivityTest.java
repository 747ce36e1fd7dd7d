/*
 * Checks the stop list screen: paging of the stop list, the Intent to StopDetailActivity with the
 * stop name and id, and search suggestions by name or by first letters. Before each test the data
 * is loaded and the activity is set up, and assertOpens reads the next started activity from the
 * shadow. The search checks rely on type letting half a second of real time pass, so the filter
 * thread can hand its rows to the field before they are read.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

	private StopActivity activity;

	@Before
	public void load() throws Exception {
		TestSupport.loadData();
		activity = Robolectric.setupActivity(StopActivity.class);
	}

	private void assertOpens(String name, int id) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getStringExtra("name"));
		assertEquals(id, next.getIntExtra("id", 0));
	}

	@Test
	public void listsStopsLoadsMoreAndOpensOne() {
		ListView list = (ListView) activity.findViewById(R.id.routelist);
		assertEquals(15, list.getAdapter().getCount() - 2);
		// With the header at position 0, position 15 is the last stop of the 15-row first page.
		View row = list.getAdapter().getView(15, null, list);
		assertEquals("15", ((TextView) row.findViewById(R.id.stop_item_position)).getText().toString());
		assertEquals("建设路桐柏路", ((TextView) row.findViewById(R.id.stop_item_name)).getText().toString());

		activity.findViewById(R.id.customlistview_footer_content).performClick();
		// One load-more click brings the rest of the stops, 24 in all, fewer than a full second
		// page of 15.
		assertEquals(24, list.getAdapter().getCount() - 2);
		// Position 2 is the second stop, so the Intent must carry 二七广场 with id 2.
		list.performItemClick(null, 2, 2);
		assertOpens("二七广场", 2);
	}

	@Test
	public void suggestsStopsByNameOrFirstLetter() throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The collapsed search action is found by its 查询 content description and clicked to expand
		// the search field.
		for (View v : decor.getTouchables()) {
			if ("查询".equals(String.valueOf(v.getContentDescription()))) {
				v.performClick();
			}
		}
		AutoCompleteTextView text = (AutoCompleteTextView) decor.findViewById(R.id.abs__search_src_text);
		type(text, "郑州");
		// Robolectric's window reports itself hidden, so the field can't open its drop-down itself
		text.showDropDown();
		// "郑州" matches two stop names, read in drop-down order and joined by spaces.
		assertEquals("郑州大学 郑州西站", dropDown(text));
		// the next query is typed while those rows show
		type(text, "hcz");
		// "hcz" matches by first letters and leaves only 火车站.
		assertEquals("火车站", dropDown(text));

		// what the drop-down calls on a tap
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertOpens("火车站", 1);
	}

	/** Types into the search field and lets the filter thread hand its rows to the field. */
	private static void type(AutoCompleteTextView text, String query) throws Exception {
		text.setText(query);
		// Returns only once 500 ms of wall time have passed, by handing that condition to
		// TestSupport.waitFor.
		long end = System.currentTimeMillis() + 500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The rows the drop-down shows, or "" when it is closed. */
	private static String dropDown(AutoCompleteTextView text) {
		String s = "";
		// The condition is checked before each row, so a closed drop-down yields "" even when the
		// adapter still holds rows.
		for (int i = 0; text.isPopupShowing() && i < text.getAdapter().getCount(); i++) {
			s += ((TextView) text.getAdapter().getView(i, null, null)).getText() + " ";
		}
		return s.trim();
	}
}
