package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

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
		View row = list.getAdapter().getView(15, null, list);
		assertEquals("15", ((TextView) row.findViewById(R.id.stop_item_position)).getText().toString());
		assertEquals("建设路桐柏路", ((TextView) row.findViewById(R.id.stop_item_name)).getText().toString());

		activity.findViewById(R.id.customlistview_footer_content).performClick();
		assertEquals(24, list.getAdapter().getCount() - 2);
		list.performItemClick(null, 2, 2);
		assertOpens("二七广场", 2);
	}

	@Test
	public void suggestsStopsByNameOrFirstLetter() {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		SearchView search = (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
		search.setQuery("郑州", false);
		assertEquals("郑州大学 郑州西站", names(search.getSuggestionsAdapter().getCursor()));
		search.setQuery("hcz", false);
		assertEquals("火车站", names(search.getSuggestionsAdapter().getCursor()));

		// what the drop-down calls on a tap
		AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.abs__search_src_text);
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertOpens("火车站", 1);
	}

	private static String names(Cursor c) {
		String s = "";
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			s += c.getString(c.getColumnIndex("name")) + " ";
		}
		return s.trim();
	}
}
