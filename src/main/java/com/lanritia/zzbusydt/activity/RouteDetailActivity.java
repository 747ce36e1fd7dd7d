/*
 * Shows the ordered stops of one named route in one direction, read from the routing, routing_stop
 * and stop tables, and records the visit through Record.addHistory. getList fills routeDetailList
 * and a parallel positions list, and it sets the time and price labels. RouteDetailAdapter reads
 * routeDetailList through the field, so switching direction only needs a reload and a notify.
 * Tapping a stop opens GPSWaitActivity with that stop, the route's last stop and the stop's stored
 * position. The menu can switch direction, show the route on a map, or share a text summary.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.HistoryBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.util.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线详情
 * 
 */
public class RouteDetailActivity extends SherlockActivity {

    private String name;

    /**
     * 1 or 2, read from the intent with 1 as the default; toggled by the switch item.
     */
    private int direction;

    private ListView routedetail;

    private TextView routetime;

    private TextView routeprice;

    private DatabaseHelper mOpenHelper;

    private SQLiteDatabase db;

    private RouteDetailAdapter routeDetailAdapter;

    private List<String> routeDetailList;

    /**
     * Stored stop positions, index-aligned with routeDetailList; rebuilt on every getList call.
     */
    private List<Integer> positions;

    private boolean collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setContentView(R.layout.activity_routedetail);
        routedetail = (ListView) this.findViewById(R.id.routedetail);
        routetime = (TextView) this.findViewById(R.id.routetime);
        routeprice = (TextView) this.findViewById(R.id.routeprice);
        mOpenHelper = new DatabaseHelper(this);
        db = mOpenHelper.getReadableDatabase();
        name = this.getIntent().getStringExtra("name");
        direction = this.getIntent().getIntExtra("direction", 1);
        collect = this.getIntent().getBooleanExtra("collect", false);
        if (collect) {
            AppMsg appMsg = AppMsg.makeText(this, "请选择候车站点", new AppMsg.Style(AppMsg.LENGTH_SHORT,
                    R.color.msgcolor));
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        }
        // record
        HistoryBean bean = new HistoryBean();
        bean.setName(name);
        bean.setDirection(direction);
        bean.setFlag(1);
        Record.addHistory(bean, db);
        routeDetailList = this.getList(db, name, direction);
        routeDetailAdapter = new RouteDetailAdapter(this);
        routedetail.setAdapter(routeDetailAdapter);
        routeDetailAdapter.notifyDataSetChanged();
        routedetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RouteDetailActivity.this, GPSWaitActivity.class);
                intent.putExtra("name", name);
                // GPSWaitActivity receives the direction lowered by one, so 1 becomes 0 and 2
                // becomes 1.
                intent.putExtra("direction", direction - 1);
                // The last element of the ordered list is the final stop, sent as ename.
                intent.putExtra("ename", routeDetailList.get(routeDetailList.size() - 1));
                intent.putExtra("waitname", routeDetailList.get(position));
                // positions shares indexes with routeDetailList, so this is the stored position of
                // the tapped stop.
                intent.putExtra("position", positions.get(position));
                intent.putExtra("collect", collect);
                RouteDetailActivity.this.startActivity(intent);
            }
        });
        // Direction 1 gets the first direction label, any other value the second.
        this.getSupportActionBar().setTitle(
                name + "路" + (direction == 1 ? "上行" : "下行") + "路线详情");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches these items by title, so each title here must stay
        // identical to the string compared there.
        menu.add("切换").setIcon(R.drawable.ic_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add("地图上显示").setIcon(R.drawable.ic_map)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add("分享").setIcon(R.drawable.ic_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // 采用隐式intent分享给其他好友
        if (item.getTitle().equals("分享")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");// 纯文本
            StringBuffer sb = new StringBuffer();
            sb.append(name + "路" + (direction == 1 ? "上行" : "下行") + "路线详情:");
            sb.append(routetime.getText().toString() + " ");
            sb.append(routeprice.getText().toString() + " ");
            sb.append(" 经过站点：");
            // Each stop is followed by an arrow, the last one included.
            for (String str : routeDetailList) {
                sb.append(str + "→");
            }
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(intent, "分享" + name + "路线给好友"));
        }
        // 地图上显示
        if (item.getTitle().equals("地图上显示")) {
            Intent intent = new Intent(this, BusLineSearchActivity.class);
            intent.putExtra("name", name);
            startActivity(intent);
        }
        // 切换
        if (item.getTitle().equals("切换")) {
            // Any direction other than 1 switches back to 1.
            if (direction == 1) {
                direction = 2;
            } else {
                direction = 1;
            }
            this.getSupportActionBar().setTitle(
                    name + "路" + (direction == 1 ? "上行" : "下行") + "路线详情");
            // Reloading also rebuilds positions and resets the time and price labels for the new
            // direction.
            routeDetailList = this.getList(db, name, direction);
            routeDetailAdapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
        if (db != null) {
            db.close();
        }
    }

    private List<String> getList(SQLiteDatabase db, String name, int direction) {
        // positions is replaced here so it always matches the list this call returns.
        positions = new ArrayList<Integer>();
        List<String> routingList = new ArrayList<String>();
        // Rows are joined on routing id and stop id, filtered by route name and direction, and
        // sorted by rs.position, so list order is stop order.
        String sql = "select s._id as _id,s.name as routename,r.running_time as rtime,r.price as price,rs.position AS position   FROM routing r,routing_stop rs ,stop s   where  rs.routing_id = r.id and rs.stop_id = s.id and r.name =  ? and rs.direction = ? ORDER BY rs.position";
        AppLogger.d(sql);
        // Both name and direction are bound as text parameters.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name), String.valueOf(direction) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            routingList.add(cursor.getString(cursor.getColumnIndex("routename")));
            positions.add(cursor.getInt(cursor.getColumnIndex("position")));
            cursor.moveToNext();
        }
        // Time and price are read from the first row, after the loop has moved past the last one.
        cursor.moveToFirst();
        routetime.setText("运行时间：" + cursor.getString(cursor.getColumnIndex("rtime")));
        routeprice.setText(cursor.getString(cursor.getColumnIndex("price")));
        cursor.close();
        return routingList;
    }

    private class RouteDetailAdapter extends BaseAdapter {

        private Context context;

        public RouteDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return routeDetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return routeDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain list positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On first inflation a ViewHolder caches the two text views; recycled rows get it back
            // from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.stop_item, null);
                holder = new ViewHolder();
                holder.routing_detail_name = (TextView) convertView
                        .findViewById(R.id.stop_item_name);
                holder.number = (TextView) convertView.findViewById(R.id.stop_item_position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.routing_detail_name.setText(routeDetailList.get(position) + "");
            // Numbering is 1-based display order, separate from the stored position values.
            holder.number.setText((position + 1) + "");
            return convertView;
        }

        class ViewHolder {
            TextView routing_detail_name;

            TextView number;
        }
    }

}
