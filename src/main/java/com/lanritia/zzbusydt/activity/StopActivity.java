/*
 * Lists bus stops read from a local SQLite database and lets the user search them from the action
 * bar. onCreate opens a readable database kept in db and loads stops with ids 1 to 15 into
 * stopList. Each load-more widens that range by 15 ids, and StopAdapter renders whatever stopList
 * currently holds. The search suggestions come from a cursor filtered by name or first letter,
 * rebuilt on every keystroke. Picking a list row or a suggestion starts StopDetailActivity with
 * the stop's name and id, and onDestroy closes the cursor, helper and database.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.StopBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class StopActivity extends SherlockActivity implements CustomListView.ListViewListener{
	
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;
	private CustomListView stoplistView;
	private List<StopBean> stopList;
	private StopAdapter stopAdapter;
	/**
	 * Highest stop id currently requested; starts at 15 and grows by 15 in onLoadMore, so the
	 * loaded range always begins at id 1.
	 */
	private int last = 15;
	private SearchView searchView;
	private SuggesAdapter suggesAdapter;
	/**
	 * Cursor currently backing the search suggestions; onDestroy closes whichever one is held
	 * here.
	 */
	private Cursor c;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		stoplistView = (CustomListView) findViewById(R.id.routelist);
		stoplistView.setPullRefreshEnable(false);
		stoplistView.setPullLoadEnable(true);
		stoplistView.setListViewListener(this);
		mOpenHelper = new DatabaseHelper(this);
		db   =  mOpenHelper.getReadableDatabase();
		// Unfiltered cursor over every stop, used as the first suggestion source when the menu is
		// built.
		c = getCursor("");
		// getStopList also creates stopAdapter on its first call, so it has to run before
		// setAdapter below, which would otherwise receive null.
		stopList = getStopList(db, 1, 15);
		stoplistView.setAdapter(stopAdapter);
		stoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// the list has a header row, so positions are shifted by one
				Intent intent = new Intent(StopActivity.this,StopDetailActivity.class);
				intent.putExtra("name", stopList.get(position-1).getName());
				intent.putExtra("id", stopList.get(position-1).getId());
				startActivity(intent);
			}

		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The search view is built from the action bar's themed context so its widgets follow the
		// bar's styling.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("请输入站点名称或首字母");
		suggesAdapter = new SuggesAdapter(getSupportActionBar().getThemedContext(), c);
		searchView.setSuggestionsAdapter(suggesAdapter);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				suggesAdapter.getFilter().filter(newText);
				// Each change opens a new cursor: an empty query returns every stop, while "zz"
				// matches rows whose name or first_letter contains "zz".
				c = getCursor(newText);
				// A fresh adapter over the new cursor is attached so the suggestion list reflects
				// the latest text.
				suggesAdapter = new SuggesAdapter(getSupportActionBar().getThemedContext(), c);
				searchView.setSuggestionsAdapter(suggesAdapter);
				return true;
			}
		});
		
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				// CursorAdapter.getItem moves the adapter's cursor to the given row and returns
				// it, so the columns read below belong to the tapped suggestion; this local c
				// hides the field of the same name.
				Cursor c = (Cursor) suggesAdapter.getItem(position);
				Intent intent = new Intent(StopActivity.this,StopDetailActivity.class);
				intent.putExtra("name", c.getString(c.getColumnIndex("name")));
				intent.putExtra("id", c.getInt(c.getColumnIndex("id")));
				startActivity(intent);
				return true;
			}
		});

		// SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the
		// search view when tapped.
		menu.add("查询").setIcon(R.drawable.ic_search)
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the
			// task and brings it forward; finish then drops this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
			this.finish();
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (c != null) {
			c.close();
		}
		if (mOpenHelper != null) {
			mOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Example: after two load-mores last is 45 and the query covers ids 1 to 45.
		last += 15;
		// The whole list is reloaded rather than appended, and the adapter reads the stopList
		// field, so notifyDataSetChanged shows the replaced list.
		stopList = getStopList(db, 1, last);
		stopAdapter.notifyDataSetChanged();
		stoplistView.stopLoadMore();
	}
	
	/**
	 * Builds one StopBean per stop whose id lies in the inclusive range first..last; ids absent
	 * from the table simply yield fewer rows. The bounds are ints, so concatenating them into the
	 * SQL cannot change its structure.
	 */
	private List<StopBean> getStopList(SQLiteDatabase db,int first,int last){
		List<StopBean> stopList = new ArrayList<StopBean>();
		 String sql = "SELECT * from stop s " +
			 		"WHERE s.id  " +
			 		" BETWEEN " + first + " and " + last;
		Cursor cursor = db.rawQuery(sql, null);
		if (stopAdapter == null) {
			stopAdapter = new StopAdapter(this);
		}
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop adds
		// nothing and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			StopBean stopBean = new StopBean();
			stopBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			stopBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			stopBean.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));
			stopList.add(stopBean);
			cursor.moveToNext();
		}
		cursor.close();
		return stopList;
	}

	/**
	 * A null or empty query selects all stops; otherwise the text is wrapped in % wildcards and
	 * bound twice, once for each LIKE.
	 */
	private Cursor getCursor(String query) {
		StringBuffer sb = new StringBuffer();
		String[] args = null;
		sb.append("SELECT * from stop s  ");
		if (query != null && !query.equals("")) {
			sb.append("WHERE s.name like ? or s.first_letter like ?");
			args = new String[] { "%" + query + "%", "%" + query + "%" };
		}
		Cursor cursor = db.rawQuery(sb.toString(), args);
		return cursor;
	}
	
	/**
	 * Draws rows from the activity's stopList field rather than a copy, so replacing that field
	 * changes what it shows.
	 */
	private class StopAdapter extends BaseAdapter {

		private Context context;
		public StopAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, which avoids repeating the
			// findViewById lookups.
			if (convertView == null) {
				
				convertView = View.inflate(context, R.layout.stop_item, null);
				holder = new ViewHolder();
				holder.number = (TextView) convertView.findViewById(R.id.stop_item_position);
				holder.name = (TextView) convertView.findViewById(R.id.stop_item_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The number column shows the stop id, not the row position.
			holder.number.setText(stopList.get(position) .getId() + "");
			holder.name.setText(stopList.get(position).getName());
			return convertView;
		}
		
		@Override
		public int getCount() {
			return stopList.size();
		}

		@Override
		public Object getItem(int position) {
			return stopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the stop id as the row id.
			return stopList.get(position).getId();
		}

		class ViewHolder {
			TextView number;
			TextView name;
		}
	}
	
	/**
	 * Suggestion adapter; passing true asks CursorAdapter to requery automatically when the
	 * cursor's data changes.
	 */
	private class SuggesAdapter extends CursorAdapter {

		public SuggesAdapter(Context context, Cursor c) {
			super(context, c, true);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view;
			final int index = cursor.getColumnIndex("name");
			tv.setText(cursor.getString(index));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// simple_list_item_1 has a TextView as its root, which is why bindView can cast the
			// whole row to TextView.
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			return v;
		}
	}

}
