/*
 * Shows the bus routes that pass one stop, given by the "name" and "id" intent extras, each with
 * the terminal stop of its direction. onCreate opens a readable database and records a history
 * entry for the stop through Record.addHistory. It then runs one joined query whose rows fill
 * stopDetailList, which StopAdapter renders as numbered rows. Tapping a row starts
 * RouteDetailActivity with the route name and direction, and onDestroy closes the cursor, helper
 * and database.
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
import com.actionbarsherlock.view.MenuItem;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.HistoryBean;
import com.lanritia.zzbusydt.bean.StopDetailBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.Record;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class StopDetailActivity extends SherlockActivity {
	
	private String name;
	/**
	 * Set to -1 when the launching intent carried no "id" extra, in which case the route query
	 * runs with s.id = -1.
	 */
	private int id;
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;
	private Cursor c;
	private CustomListView stoplistView;
	private List<StopDetailBean> stopDetailList;
	/**
	 * Created inside getStopDetailList, so it stays null until that method has run.
	 */
	private StopAdapter routeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		name = this.getIntent().getStringExtra("name");
		id = this.getIntent().getIntExtra("id", -1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		stoplistView = (CustomListView) findViewById(R.id.routelist);
		stoplistView.setPullRefreshEnable(false);
		// Every route for the stop is loaded at once, so neither pull gesture is enabled.
		stoplistView.setPullLoadEnable(false);
		getSupportActionBar().setTitle(name);
		mOpenHelper = new DatabaseHelper(this);
		db   =  mOpenHelper.getReadableDatabase();
		HistoryBean bean = new HistoryBean();
		bean.setName(name);
		bean.setId(id);
		// history entry type for a stop
		bean.setFlag(2);
		// The history entry is written before the route query, on every run of onCreate.
		Record.addHistory(bean, db);
		c = getCursor("");
		// Must run before setAdapter, because it is what creates routeAdapter.
		stopDetailList = getStopDetailList(db, id);
		stoplistView.setAdapter(routeAdapter);
		stoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent intent = new Intent(StopDetailActivity.this,RouteDetailActivity.class);
				// Position minus one, matching the header-row offset used in StopActivity.
				intent.putExtra("name", stopDetailList.get(position-1).getName());
				intent.putExtra("direction", stopDetailList.get(position-1).getRdirection());
				startActivity(intent);
			}

		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Unlike StopActivity, home only finishes this screen, returning to whichever activity
			// started it.
			this.finish();
		}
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
	
	/**
	 * Concatenates the int id into the SQL and maps each result row to a StopDetailBean holding
	 * route id, route name, terminal stop name and direction.
	 */
	private List<StopDetailBean> getStopDetailList(SQLiteDatabase db,int id){
		List<StopDetailBean> stopList = new ArrayList<StopDetailBean>();
		// routes passing this stop, each with the terminal stop of its direction
		 String sql = "SELECT rid,name,ename,rdirection " +
					 "from  (" +
					 		"select  r.id as rid,r.name as name ,max(rs.position),rs.direction as rdirection, s.name as ename " +
							"from routing r, stop s,routing_stop rs " +
							" where rs.routing_id = r.id AND rs.stop_id = s.id and rdirection = 1 " +
							" GROUP BY r.name" +
						" UNION " +
							" select  r.id as rid,r.name as name ,max(rs.position),rs.direction as rdirection, s.name as ename " +
							"from routing r, stop s,routing_stop rs " +
							" where rs.routing_id = r.id AND rs.stop_id = s.id and rdirection = 2 " +
							" GROUP BY r.name" +
					" ) " +
					"stable" +
					" JOIN (select r.id ,rs.direction " +
					    "  from stop s ,routing r, routing_stop rs " +
					    " WHERE rs.stop_id = s.id AND rs.routing_id = r.id and s.id = " + id + ") etable " +
					    "where stable.rid = etable.id " +
					    "and stable.rdirection = etable.direction" +
					    "  ";
		// etable lists each route id and direction that contains this stop. Each half of stable
		// has one row per route name, its stop with the highest position, and the join keeps the
		// rows matching those pairs. A route passing the stop in both directions therefore gives
		// two rows.
		Cursor cursor = db.rawQuery(sql, null);
		// A new adapter is made on each call; it reads the stopDetailList field, not the local
		// list returned here.
		routeAdapter = new StopAdapter(this);
		// An empty result never enters the loop and yields an empty list.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			StopDetailBean stopDetailBean = new StopDetailBean();
			stopDetailBean.setRid(cursor.getInt(cursor.getColumnIndex("rid")));
			stopDetailBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			stopDetailBean.setEname(cursor.getString(cursor.getColumnIndex("ename")));
			stopDetailBean.setRdirection(cursor.getInt(cursor.getColumnIndex("rdirection")));
			stopList.add(stopDetailBean);
			cursor.moveToNext();
		}
		cursor.close();
		return stopList;
	}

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
	
	private class StopAdapter extends BaseAdapter {

		private Context context;
		public StopAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				
				convertView = View.inflate(context, R.layout.stop_detailitem, null);
				holder = new ViewHolder();
				holder.number = (TextView) convertView.findViewById(R.id.stop_detail_position);
				holder.name = (TextView) convertView.findViewById(R.id.stop_detail_name);
				holder.ename = (TextView) convertView.findViewById(R.id.stop_detail_end);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1 by position, so the first route shows 1.
			holder.number.setText((position + 1)+"");
			// Direction 1 is labelled "上行" and any other value "下行"; for example, name "5" with
			// direction 2 shows 5路（下行）.
			holder.name.setText(stopDetailList.get(position).getName()+"路（"+
				(stopDetailList.get(position).getRdirection()==1?"上行":"下行")
				+"）");
			// ename is the terminal stop of that direction, as picked by the query.
			holder.ename.setText("开往："+stopDetailList.get(position).getEname());
			return convertView;
		}
		
		@Override
		public int getCount() {
			return stopDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return stopDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the route id.
			return position;
		}

		class ViewHolder {
			TextView number;
			TextView name;
			TextView ename;
		}
	}
	
	/**
	 * Cursor-backed suggestion adapter that puts each row's name column into a simple_list_item_1
	 * TextView, with automatic requery enabled.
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
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			return v;
		}
	}

}
