/*
 * Shows the stored query history from the SQLite table history as a numbered list, loaded in pages
 * of 15 rows that grow when the user pulls to load more. onCreate opens a readable database, fills
 * the shared historys list through getCollectList and hands it to HistoryAdapter. The adapter
 * reads that field on every call, so every change reaches the screen by replacing or clearing the
 * list and then calling notifyDataSetChanged. Tapping a row opens a screen chosen by the row's
 * flag. Long-pressing deletes one row and the menu action deletes all rows, each after a
 * confirmation dialog.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.lanritia.zzbusydt.CustomDialog;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.HistoryBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ListViewListener, so the list's pull-to-load gesture calls onLoadMore on this
 * activity.
 */
public class HistoryActivity extends SherlockActivity implements CustomListView.ListViewListener{

	private CustomListView historylist;
	private HistoryAdapter historyAdapter;
	/**
	 * Opened once in onCreate and shared by the paging query and both deletes until onDestroy
	 * releases it.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;
	/**
	 * Current rows in query order; the adapter and both item listeners index into it, so it is
	 * replaced with a fresh query result rather than edited, except when everything is cleared.
	 */
	private List<HistoryBean> historys;
	/**
	 * Holds the dialog being shown so its button callbacks can dismiss it; each long press or
	 * clear action overwrites it.
	 */
	private CustomDialog customDialog;
	private TextView nullexplain;
	/**
	 * Number of rows requested so far: one page of 15 at first, growing by 15 per load, and
	 * compared with the returned size to tell whether more rows exist.
	 */
	private int last = 15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		this.getSupportActionBar().setTitle("历史记录");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		historylist = (CustomListView)this.findViewById(R.id.historylist);
		historylist.setPullRefreshEnable(false);
		historylist.setPullLoadEnable(true);
		historylist.setListViewListener(this);	
		nullexplain = (TextView)this.findViewById(R.id.nullexplain);
		
		mOpenHelper = new DatabaseHelper(this);
		db = mOpenHelper.getReadableDatabase();
		historys = getCollectList(db, 0, 15);
		if(historys.size()>0){
			nullexplain.setVisibility(View.GONE);
		}else{
			nullexplain.setVisibility(View.VISIBLE);
			// With no rows there is nothing to page through, so loading more is switched off along
			// with showing the empty-state text.
			historylist.setPullLoadEnable(false);
		}
		// A short page means the table has no more rows: for example 9 rows returned against last
		// = 15 turns off pull-to-load.
		if(historys.size()<last){
			historylist.setPullLoadEnable(false);
		}
		historyAdapter = new HistoryAdapter(this);
		historylist.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		historylist.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// list positions are offset by one against the data list
				int flag = historys.get(position-1).getFlag();
				// The flag decides which screen the row reopens and which stored fields it passes;
				// values other than 1, 2 and 3 do nothing.
				switch(flag){
				case 1:
					Intent intent01 = new Intent(HistoryActivity.this,RouteDetailActivity.class);
					intent01.putExtra("name", historys.get(position-1).getName());
					intent01.putExtra("direction", historys.get(position-1).getDirection());
					startActivity(intent01);
					break;
				case 2:
					Intent intent02 = new Intent(HistoryActivity.this,StopDetailActivity.class);
					intent02.putExtra("name", historys.get(position-1).getName());
					intent02.putExtra("id", historys.get(position-1).getId());
					startActivity(intent02);
					break;
				case 3:
					Intent intent03 = new Intent(HistoryActivity.this,GPSWaitActivity.class);
					intent03.putExtra("name", historys.get(position-1).getName());
					intent03.putExtra("direction", historys.get(position-1).getDirection());
					intent03.putExtra("ename", historys.get(position-1).getEname());
					intent03.putExtra("waitname", historys.get(position-1).getWaitname());
					intent03.putExtra("position", historys.get(position-1).getPosition());
					startActivity(intent03);
					break;
				default:
					break;
				}
			} 
		});
		historylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, final int position, long id) {
				CustomDialog.Builder builder = new CustomDialog.Builder(HistoryActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否要删除这条数据？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {
                    	// Deletes by the row's primary key _id, using the same one-off shift as
                    	// the click handler, then re-reads the first 15 rows so the list matches
                    	// the table.
                    	db.delete("history", "_id = ?", new String[] { historys.get(position-1).get_id()+"" });
            			historys = getCollectList(db, 0, 15);
            			historyAdapter.notifyDataSetChanged();
            			if(historys.size()<1){
            				nullexplain.setVisibility(View.VISIBLE);
            			}
            			AppMsg m = AppMsg.makeText(HistoryActivity.this, "这条数据已成功删除", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.actionBarColor));
						m.setLayoutGravity(Gravity.BOTTOM);
						m.show();
                    	customDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                    }
                });
				customDialog = builder.create();
				customDialog.show();
				// Returning true consumes the long press so it is not also handled as a click.
				return true;
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected recognises this item by its title, so the two strings must stay
		// equal.
		menu.add("清空").setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities above
		// an existing MainActivity instead of stacking a new one.
		if(item.getItemId() == android.R.id.home){
				Intent intent = new Intent(HistoryActivity.this, MainActivity.class);    
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);  
				this.finish();
		}
		if(item.getTitle().equals("清空")){
			CustomDialog.Builder builder = new CustomDialog.Builder(HistoryActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否要清空历史记录？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {
					// A null where clause deletes every row, and the in-memory list is cleared to
					// match instead of being re-queried.
					db.delete("history", null, null);
					historys.clear();
					historyAdapter.notifyDataSetChanged();
					nullexplain.setVisibility(View.VISIBLE);
					historylist.setPullLoadEnable(false);
					AppMsg m = AppMsg.makeText(HistoryActivity.this, "历史记录已经清空", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.actionBarColor));
					m.setLayoutGravity(Gravity.BOTTOM);
					m.show();
					customDialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
				}
			});
			customDialog = builder.create();
			customDialog.show();
		}
		return true;
	}
	
    @Override  
    public void onRefresh() {  
    }  
      
    @Override  
    public void onLoadMore() {  
    	// Instead of fetching only the next page, the query re-reads from offset 0 with a larger
    	// count: after one load last is 30 and LIMIT 0,30 returns up to 30 rows.
    	last+=15;
    	historys = getCollectList(db, 0, last);
    	historyAdapter.notifyDataSetChanged();
		historylist.stopLoadMore();
		// If the table held 22 rows, 22 < 30 here and loading more is switched off.
		if(historys.size()<last){
			historylist.setPullLoadEnable(false);
		}
    }
	
	@Override 
	protected void onDestroy() {  
        super.onDestroy();  
        // Releases the helper and the database handle opened in onCreate.
        if(mOpenHelper != null){
        	mOpenHelper.close();
        }
        if(db != null){
        	db.close();
        }
	}  
	
	/**
	 * Uses SQLite's LIMIT offset,count form, so the parameter last is a row count, not an end
	 * index: (0, 15) returns at most the first 15 rows. Each row is copied column by column into a
	 * HistoryBean. An empty result gives an empty list because moveToFirst then leaves the cursor
	 * after the last row, so the loop never runs.
	 */
	private List<HistoryBean> getCollectList(SQLiteDatabase db,int first,int last){
		List<HistoryBean> hisList = new ArrayList<HistoryBean>();
		String sql = "SELECT * from history limit "+first+","+last;
		AppLogger.d(sql);
		Cursor cursor = db.rawQuery(sql,null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			HistoryBean his = new HistoryBean();
			his.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			his.setId(cursor.getInt(cursor.getColumnIndex("id")));
			his.setName(cursor.getString(cursor.getColumnIndex("name")));
			his.setEname(cursor.getString(cursor.getColumnIndex("ename")));
			his.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
			his.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			his.setWaitname(cursor.getString(cursor.getColumnIndex("waitname")));
			his.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
			his.setDate(cursor.getString(cursor.getColumnIndex("date")));
			hisList.add(his);
			cursor.moveToNext();
		}
		// The cursor can be closed before returning because the beans hold the values already
		// read.
		cursor.close();
		return hisList;
	}
	
	/**
	 * Reads the activity's historys field on each call instead of keeping its own copy, so it
	 * shows whichever list that field refers to.
	 */
	private class HistoryAdapter extends BaseAdapter{
		private Context context;
		public HistoryAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {		
			return historys.size();
		}
		@Override
		public Object getItem(int position) {		
			return historys.get(position);
		}
		@Override
		public long getItemId(int position) {	
			// Row position serves as the id; the database _id is not exposed here.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the four text views only for a new row view; a recycled view
			// already carries its ViewHolder in its tag.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.routing_item, null);
				holder = new ViewHolder();
				holder.number = (TextView)convertView.findViewById(R.id.routing_item_position);
				holder.name = (TextView)convertView.findViewById(R.id.routing_item_name);
				holder.start = (TextView)convertView.findViewById(R.id.routing_item_start);
				holder.end = (TextView)convertView.findViewById(R.id.routing_item_end);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Shown numbers start at 1, so position 0 reads 1.
			holder.number.setText(position+1+"");
			int flag = historys.get(position).getFlag();
			// The flag picks the wording: 1 shows the route and its direction, 2 the stop name, 3
			// the route and the waiting place.
			switch(flag){
			case 1:
				holder.name.setText("查询了路线（" + historys.get(position).getName() +"路）");
				holder.start.setText("路线：" + 
							(historys.get(position).getDirection()==1?"上行":"下行"));
				break;
			case 2:
				holder.name.setText("查询了站点");
				holder.start.setText("站点：" + historys.get(position).getName());
				break;
			case 3:
				holder.name.setText("查询了候车（" + historys.get(position).getName() + "路）");
				holder.start.setText("候于：" + historys.get(position).getWaitname());
				break;
			default:
				break;
			}
			holder.end.setText("操作时间：" + historys.get(position).getDate());
			return convertView;
		}
		/**
		 * Caches a row's text views so getView does not look them up again when the view is
		 * reused.
		 */
		class ViewHolder{
			TextView number;
			TextView name;
			TextView start;
			TextView end;
		}
	}

}
