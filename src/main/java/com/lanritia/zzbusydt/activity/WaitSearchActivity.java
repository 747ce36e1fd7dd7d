/*
 * Lists bus routes from the local database for the direction picked in the action bar list, 15 at
 * a time, loading a larger block on each load more. A search view in the menu offers routes whose
 * start stop name contains the typed text. A tap on a list row or on a suggestion opens
 * RouteDetailActivity with the route name and the current direction. The direction, last,
 * routingList and the cursor c are shared by the list, the menu and paging. The order matters:
 * onCreate must build c and, through getRoutingList, routeAdapter before the adapters that use
 * them are set.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.RouteBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class WaitSearchActivity extends SherlockActivity implements
		CustomListView.ListViewListener,ActionBar.OnNavigationListener {
	private CustomListView routelist;

	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;
	private RouteAdapter routeAdapter;
	private SuggesAdapter suggesAdapter;
	private List<RouteBean> routingList;

	/**
	 * Upper bound of the rid range loaded; it grows by 15 with each load more and goes back to 15
	 * when the direction changes.
	 */
	private int last = 15;
	/**
	 * One-based direction number; it is put straight into both SQL queries and passed on in each
	 * detail intent.
	 */
	private int direction  = 1;

	private SearchView searchView;
	private Cursor c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
		        getSupportActionBar().getThemedContext(),
		        R.array.routing_mode,
		        R.layout.sherlock_spinner_item);

		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		
		routelist = (CustomListView) findViewById(R.id.routelist);
		routelist.setPullRefreshEnable(false);
		routelist.setPullLoadEnable(true);
		routelist.setListViewListener(this);
		
		mOpenHelper = new DatabaseHelper(this);
		db = mOpenHelper.getReadableDatabase();
		
		// An empty query adds no LIKE filter, so this cursor holds all routes; onCreateOptionsMenu
		// builds the first suggestion adapter from it.
		c = getCursor("",direction);
		// Apart from returning rows, this call creates routeAdapter, which has to exist before the
		// next line sets it.
		routingList = getRoutingList(db, 1, 15,direction);
		
		routelist.setAdapter(routeAdapter);

		routelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(WaitSearchActivity.this, RouteDetailActivity.class);
				// The click position is reduced by one before indexing, so position 1 opens the
				// first route in routingList.
				intent.putExtra("name", routingList.get(position-1).getName());
				intent.putExtra("direction", direction);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchView = new SearchView(getSupportActionBar().getThemedContext());
	
		searchView.setQueryHint("请输入想要查询的路线");
		suggesAdapter = new SuggesAdapter(getSupportActionBar().getThemedContext(), c);
		searchView.setSuggestionsAdapter(suggesAdapter);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each change builds a new cursor with the text as a LIKE pattern and a new
				// adapter, so typing "2" suggests routes whose start stop name contains 2.
				suggesAdapter.getFilter().filter(newText);
				c = getCursor(newText,direction);
				suggesAdapter = new SuggesAdapter(getSupportActionBar().getThemedContext(), c);
				searchView.setSuggestionsAdapter(suggesAdapter);
				AppLogger.d(newText);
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
				// CursorAdapter.getItem returns the cursor moved to that row, so reading name here
				// gives the clicked suggestion.
				Cursor c = (Cursor) suggesAdapter.getItem(position);
				Intent intent = new Intent(WaitSearchActivity.this, RouteDetailActivity.class);
				intent.putExtra("name", c.getString(c.getColumnIndex("name")));
				intent.putExtra("direction", direction);
				startActivity(intent);
				return true;
			}
		});

		menu.add("查询").setIcon(R.drawable.ic_search).setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			Intent intent =new Intent(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		AppLogger.d(itemPosition + "");
		// Spinner item 0 becomes direction 1 and item 1 becomes direction 2; last is reset so
		// paging starts again from rids 1 to 15.
		direction = itemPosition + 1;
		last = 15;
		routingList = getRoutingList(db, 1, 15,direction);
		// Setting the adapter again makes the list redraw with the routingList just reloaded.
		routelist.setAdapter(routeAdapter);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the suggestion cursor held in c.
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

	/**
	 * stable gives each route's stop at position 1 as its start. etable gives each route name's
	 * stop with the highest position as its end. BETWEEN is inclusive, so first=1 and
	 * last=15 covers rids 1 to 15. Gaps in the ids give fewer rows.
	 */
	private List<RouteBean> getRoutingList(SQLiteDatabase db, int first,
			int last,int direction) {
		RouteBean routingBean;
		List<RouteBean> routingList = new ArrayList<RouteBean>();
		// The direction is an int joined into the SQL text; first and last bound stable.rid.
		String sql = "SELECT  _id,rid,name,rtime,sname,ename from ( "
				+ "select  r._id as _id,r.id as rid,r.name as name,r.running_time as rtime,s.name as sname from routing r, stop s,routing_stop rs where " +
				"rs.routing_id = r.id AND rs.stop_id = s.id and rs.direction  = "+direction+" " +
				"  and rs.position = 1 GROUP BY rs.id   ) stable join (" +
				"select  r.id ,max(rs.position),s.name as ename from routing r, stop s,routing_stop rs  " +
				"where rs.routing_id = r.id AND rs.stop_id = s.id and rs.direction  = "+direction+" " +
				"  GROUP BY r.name) etable WHERE stable.rid = etable.id and stable.rid BETWEEN "+first+" and "+last+"";
		AppLogger.d(sql);
		Cursor cursor = db.rawQuery(sql, null);
		// The adapter is created only once and always reads the routingList field, so callers must
		// store the returned list in that field.
		if (routeAdapter == null) {
			routeAdapter = new RouteAdapter(this);
		}
		// An empty result skips the loop and returns an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			routingBean = new RouteBean();
			routingBean.setRid(cursor.getInt(cursor.getColumnIndex("rid")));
			routingBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			routingBean.setRtime(cursor.getString(cursor.getColumnIndex("rtime")));
			routingBean.setSname(cursor.getString(cursor.getColumnIndex("sname")));
			routingBean.setEname(cursor.getString(cursor.getColumnIndex("ename")));
			routingList.add(routingBean);
			cursor.moveToNext();
		}
		cursor.close();
		return routingList;
	}

	/**
	 * 按名称搜索过滤路线信息
	 */
	private Cursor getCursor(String query,int direction) {
		AppLogger.d("query" + query);
		StringBuffer sb = new StringBuffer();
		// Same join as getRoutingList but without the rid range; its _id column is the one
		// CursorAdapter requires.
		sb.append("SELECT  _id,rid,name,rtime,sname,ename from ( "
				+ "select  r._id as _id,r.id as rid,r.name as name,r.running_time as rtime,s.name as sname from routing r, stop s,routing_stop rs where " +
				"rs.routing_id = r.id AND rs.stop_id = s.id and rs.direction  =  "+direction+" " +
				"  and rs.position = 1 GROUP BY rs.id   ) stable join (" +
				"select  r.id ,max(rs.position),s.name as ename from routing r, stop s,routing_stop rs  " +
				"where rs.routing_id = r.id AND rs.stop_id = s.id and rs.direction  = "+direction+" " +
				"  GROUP BY r.name) etable WHERE stable.rid = etable.id ");
		String[] args = null;
		// A null or empty query leaves args null and adds no filter; otherwise the text is wrapped
		// in % so it matches anywhere in the start stop name.
		if (query != null && !query.equals("")) {
			sb.append(" and stable.name like ? ");
			args = new String[] { "%" + query + "%" };
		}
		AppLogger.d("getCursor" + sb.toString());
		Cursor cursor = db.rawQuery(sb.toString(), args);
		return cursor;
	}
	/**
	 * Suggestion rows read the name and ename columns from the cursor; the true argument turns on
	 * autoRequery.
	 */
	private class SuggesAdapter extends CursorAdapter{

		public SuggesAdapter(Context context, Cursor c) {
			super(context, c, true);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(R.id.routing_search_name);
			// Adds the suffix 路 to the route name and the prefix 开往： to the end stop.
			name.setText(cursor.getString(cursor.getColumnIndex("name")) + "路");
			TextView ename = (TextView) view.findViewById(R.id.routing_search_end);
			ename.setText("开往：" + cursor.getString(cursor.getColumnIndex("ename")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.routing_searchitem, parent, false);
			return v;
		}
		
	}
	/**
	 * Reads the routingList field on each call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to show it.
	 */
	private class RouteAdapter extends BaseAdapter {

		private Context context;

		public RouteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return routingList.size();
		}

		@Override
		public Object getItem(int position) {
			return routingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the route's rid as the item id instead of the list position.
			return routingList.get(position).getRid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.routing_item, null);
				holder = new ViewHolder();
				holder.number = (TextView) convertView
						.findViewById(R.id.routing_item_position);
				holder.name = (TextView) convertView
						.findViewById(R.id.routing_item_name);
				holder.start = (TextView) convertView
						.findViewById(R.id.routing_item_start);
				holder.end = (TextView) convertView
						.findViewById(R.id.routing_item_end);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.number.setText(routingList.get(position).getRid() + "");
			holder.name.setText(routingList.get(position).getName() + "路" + "("
					+ routingList.get(position).getRtime() + ")");
			holder.start.setText("起点：" + routingList.get(position).getSname());
			holder.end.setText("终点：" + routingList.get(position).getEname());
			return convertView;
		}

		class ViewHolder {
			TextView number;
			TextView name;
			TextView start;
			TextView end;
		}
	}
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// The first load more raises last from 15 to 30 and reloads rids 1 to 30 in full instead
		// of adding only the new rows.
		last += 15;
		routingList = getRoutingList(db, 1, last,direction);
		routeAdapter.notifyDataSetChanged();
		// Ends the list's loading state once the new rows have been handed to the adapter.
		routelist.stopLoadMore();
	}
}
