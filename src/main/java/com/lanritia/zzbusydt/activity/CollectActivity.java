/*
 * Lists saved favourites read from the "collect" table of the local SQLite database, with
 * pull-to-refresh and load-more turned off. The field collects is the adapter's only data source,
 * so every change reloads or clears it and then calls notifyDataSetChanged. A tap opens
 * GPSWaitActivity with the saved line's details, and a long press asks before deleting that row.
 * The menu either opens RouteActivity with a "collect" flag or clears every favourite after
 * confirmation. The database handle and helper opened in onCreate are closed in onDestroy.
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
import com.lanritia.zzbusydt.bean.CollectBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends SherlockActivity {
	private SQLiteDatabase db;
	private DatabaseHelper mOpenHelper;
	private CollectAdapter collectAdapter;
	/**
	 * The adapter reads this field directly, not a copy, so reassigning it after a delete is
	 * picked up on the next notifyDataSetChanged.
	 */
	private List<CollectBean> collects;
	private CustomListView collectlist;
	/**
	 * Holds the dialog currently on screen so its button listeners can dismiss it; each long press
	 * or clear request replaces it.
	 */
	private CustomDialog customDialog;
	private TextView nullexplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		getSupportActionBar().setTitle("收藏列表");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		collectlist = (CustomListView) findViewById(R.id.routelist);
		// 设置不下拉刷新和上拉加载更多
		collectlist.setPullRefreshEnable(false);
		collectlist.setPullLoadEnable(false);
		nullexplain = (TextView) findViewById(R.id.nullexplain);
		mOpenHelper = new DatabaseHelper(this);
		// The delete calls below write through this same handle.
		db = mOpenHelper.getReadableDatabase();
		collects = getCollectList(db);
		// The empty-state hint is shown only when the table has no rows.
		if (collects.size() > 0) {
			nullexplain.setVisibility(View.GONE);
		} else {
			nullexplain.setVisibility(View.VISIBLE);
		}
		collectAdapter = new CollectAdapter(CollectActivity.this);
		collectlist.setAdapter(collectAdapter);
		collectAdapter.notifyDataSetChanged();
		// 设置点击ListView每一项时的监听器
		collectlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				Intent intent = new Intent(CollectActivity.this,
						GPSWaitActivity.class);
				// The click position is treated as one past the adapter index: position 1 reads
				// collects.get(0), which is the first data row.
				intent.putExtra("name", collects.get(position - 1).getName());
				intent.putExtra("direction", collects.get(position - 1)
						.getDirection());
				intent.putExtra("ename", collects.get(position - 1).getEname());
				intent.putExtra("waitname", collects.get(position - 1)
						.getWaitname());
				intent.putExtra("position", collects.get(position - 1).getPosition());
				startActivity(intent);
			}

		});
		// 设置长按ListView每一项时的监听器
		collectlist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long arg3) {
						CustomDialog.Builder builder = new CustomDialog.Builder(CollectActivity.this);
						builder.setTitle("提示");
						builder.setMessage("是否要删除这条数据？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 确认按钮
									public void onClick(DialogInterface dialog,
											int which) {
										// The row is deleted by its database _id, and the whole
										// list is then reloaded from the table rather than having
										// one element removed, so the list always matches the
										// stored rows.
										db.delete("collect", "_id = ?", new String[]{collects.get(position - 1).getId()+""});
										collects.clear();
										collects = getCollectList(db);
										collectAdapter.notifyDataSetChanged();
										// The hint is switched on once the last favourite is
										// deleted.
										if (collects.size() < 1) {
											nullexplain.setVisibility(View.VISIBLE);
										}
										AppMsg msg = AppMsg.makeText(CollectActivity.this, "这条数据已成功删除", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.actionBarColor));
										msg.setLayoutGravity(Gravity.BOTTOM);
										msg.show();
										customDialog.dismiss();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {// 取消按钮

									public void onClick(DialogInterface dialog,
											int which) {
										customDialog.dismiss();
									}
								});
						CollectActivity.this.customDialog = builder.create();
						CollectActivity.this.customDialog.show();
						return true; // 事件已经处理了，不需要继续向上抛了
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("添加").setIcon(R.drawable.ic_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("清空").setIcon(R.drawable.ic_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(CollectActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			startActivity(intent);  
			finish();
		}
		// Items are matched by title text, so these strings must stay identical to the ones added
		// in onCreateOptionsMenu. The home branch does not return early, but its title matches
		// neither string.
		if (item.getTitle().equals("添加")) {
			Intent intent1 = new Intent(CollectActivity.this,
					RouteActivity.class);
			intent1.putExtra("collect", true);
			startActivity(intent1);
		}
		if (item.getTitle().equals("清空")) {
			CustomDialog.Builder builder = new CustomDialog.Builder(CollectActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否要清空收藏数据？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {// 确认按钮
						public void onClick(DialogInterface dialog, int which) {
							// A null where clause deletes every row, so the in-memory list is
							// simply cleared instead of being queried again.
							db.delete("collect", null, null);
							collects.clear();
							collectAdapter.notifyDataSetChanged();
							nullexplain.setVisibility(View.VISIBLE);
							AppMsg msg = AppMsg.makeText(CollectActivity.this, "收藏数已经清空", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.actionBarColor));
							msg.setLayoutGravity(Gravity.BOTTOM);
							msg.show();
							customDialog.dismiss();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {// 取消按钮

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
	protected void onDestroy() {
		super.onDestroy();
		if (this.mOpenHelper != null) {
			this.mOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/** 从数据库中获取收藏线路表的信息 */
	private List<CollectBean> getCollectList(SQLiteDatabase db) {
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop body is
		// skipped and an empty list is returned.
		List<CollectBean> collectList = new ArrayList<CollectBean>();
		String sql = "SELECT * from collect";
		Cursor cursor = db.rawQuery(sql, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			CollectBean collectBean = new CollectBean();
			collectBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			collectBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			collectBean.setEname(cursor.getString(cursor.getColumnIndex("ename")));
			collectBean.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
			collectBean.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			collectBean.setWaitname(cursor.getString(cursor.getColumnIndex("waitname")));
			collectList.add(collectBean);
		}
		cursor.close();
		return collectList;
	}

	// 收藏列表的数据适配器
	private class CollectAdapter extends BaseAdapter {
		private Context context;

		public CollectAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: child views are looked up only when a row is first inflated and
			// are cached in the tag, so recycled rows skip findViewById.
			ViewHolder holder = null;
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
			// Row numbers are 1-based, so position 0 shows "1".
			holder.number.setText((position + 1) + "");
			holder.name.setText(collects.get(position).getName() + "路");
			holder.start.setText("候于：" + collects.get(position)
					.getWaitname());
			holder.end.setText("开往：" + collects.get(position).getEname());
			return convertView;
		}

		@Override
		public int getCount() {
			return collects.size();
		}

		@Override
		public Object getItem(int position) {
			return collects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the list position, not the database _id, which is why the delete
			// handler takes the row id from the CollectBean instead.
			return position;
		}

		class ViewHolder {
			TextView number, name, start, end;
		}
	}
}
