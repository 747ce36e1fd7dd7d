/*
 * Lists bus routes for one direction from the local SQLite route table, fifteen rows at a time.
 * Tapping a row or a search suggestion opens RouteDetailActivity. The action bar's list navigation
 * picks the direction. onNavigationItemSelected and onLoadMore both rebuild routingList through
 * getRoutingList, and RouteAdapter reads that outer field directly. Search suggestions come from a
 * second cursor, c, which getCursor builds from the typed text. One readable database, opened in
 * onCreate, serves every query until onDestroy.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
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
import com.devspark.appmsg.AppMsg;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.RouteBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class RouteActivity extends SherlockActivity implements CustomListView.ListViewListener,
        ActionBar.OnNavigationListener {

    /**
     * CustomListView whose ListViewListener callbacks are this activity's onRefresh and
     * onLoadMore.
     */
    private CustomListView routelist;

    /**
     * Rows currently shown; each reload assigns a new list instead of changing the old one, so
     * RouteAdapter must read it through the field every time.
     */
    private List<RouteBean> routingList;

    private DatabaseHelper mOpenHelper;

    private RouteAdapter routeAdapter;

    private SQLiteDatabase db;
    /**
     * Cursor behind the search suggestions; created in onCreate, replaced on each query change,
     * closed in onDestroy.
     */
    private Cursor c;
    private SearchView searchView;
    private SuggesAdapter suggesAdapter;
    /**
     * Intent flag passed on to every RouteDetailActivity launch; when true, a prompt is shown on
     * entry.
     */
    private boolean collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_route);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Spinner entries come from R.array.routing_mode; the selected index becomes the direction
        // in onNavigationItemSelected.
        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
                this.getSupportActionBar().getThemedContext(), R.array.routing_mode,
                R.layout.sherlock_spinner_item);
        list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        this.getSupportActionBar().setListNavigationCallbacks(list, this);
        collect = this.getIntent().getBooleanExtra("collect", false);
        if (collect) {
            AppMsg appMsg = AppMsg.makeText(this, "请先选择路线", new AppMsg.Style(AppMsg.LENGTH_SHORT,
                    R.color.msgcolor));
            appMsg.setLayoutGravity(Gravity.TOP);
            appMsg.show();
        }
        routelist = (CustomListView) this.findViewById(R.id.routelist);

        /**
         * Disable pull-to-refresh
         */
        routelist.setPullRefreshEnable(false);
        /**
         * Enable pull-to-load-more
         */
        routelist.setPullLoadEnable(true);
        routelist.setListViewListener(this);

        // direction and last already hold 1 and 15 here, because field initializers run before
        // onCreate even though those fields are declared lower in the class.
        mOpenHelper = new DatabaseHelper(this);
        db = mOpenHelper.getReadableDatabase();
        // An empty query gives the unfiltered cursor for the current direction; the suggestions
        // adapter receives it later in onCreateOptionsMenu.
        c = getCursor("", direction);// 初始化搜索

        // getRoutingList creates routeAdapter on its first call, so the adapter can only be
        // attached after this call.
        routingList = this.getRoutingList(db, 0, last, direction);
        /**
         * Set routelist adapter
         */
        routelist.setAdapter(routeAdapter);

        routelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RouteActivity.this, RouteDetailActivity.class);
                // The click position is reduced by one before indexing routingList, so position 1
                // opens routingList.get(0).
                intent.putExtra("name", routingList.get(position - 1).getName());
                // direction is passed as 1 or 2, the same value used against the route table's
                // direction column.
                intent.putExtra("direction", direction);
                intent.putExtra("collect", collect);
                RouteActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 设置搜素框
        searchView = new SearchView(this.getSupportActionBar().getThemedContext());
        searchView.setQueryHint("请输入想要查询的路线");
        suggesAdapter = new SuggesAdapter(this.getSupportActionBar().getThemedContext(), c);
        searchView.setSuggestionsAdapter(suggesAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                suggesAdapter.getFilter().filter(newText);
                // Each text change runs a fresh LIKE query for the current direction; for example,
                // typing 3 lists names containing 3.
                c = getCursor(newText, direction);
                suggesAdapter = new SuggesAdapter(RouteActivity.this.getSupportActionBar()
                        .getThemedContext(), c);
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
                // CursorAdapter.getItem returns the adapter's cursor moved to that position, so
                // the name comes from the clicked suggestion's row; this local c shadows the
                // field.
                Cursor c = (Cursor) suggesAdapter.getItem(position);
                Intent intent = new Intent(RouteActivity.this, RouteDetailActivity.class);
                intent.putExtra("name", c.getString(c.getColumnIndex("name")));
                intent.putExtra("direction", direction);
                intent.putExtra("collect", collect);
                RouteActivity.this.startActivity(intent);
                return true;
            }
        });
        // The search view sits as the collapsible action view of this single menu item.
        menu.add("查询").setIcon(R.drawable.ic_search)
                .setActionView(searchView)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns to MainActivity, clearing activities above it, and finishes this
        // one; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * 下拉刷新暂时不做
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Row count requested from getRoutingList; it grows by 15 per load-more and is reset to 15
     * when the direction changes.
     */
    private int last = 15;

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Each load asks for all rows again from offset 0 with a larger count: 15, then 30, then
        // 45.
        last = last + 15;
        routingList = this.getRoutingList(db, 0, last, direction);
        // routingList was just reassigned, and the adapter reads the field, so notifying is enough
        // to show the new rows.
        routeAdapter.notifyDataSetChanged();
        routelist.stopLoadMore();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        AppLogger.d(itemPosition + "");
        // Spinner index 0 maps to direction 1 and index 1 to direction 2.
        direction = itemPosition + 1;
        // Resets paging so the next load-more asks for 30 rows of the new direction.
        last = 15;
        routingList = this.getRoutingList(db, 0, 15, direction);
        // Attaching the adapter again shows the new direction's list from its top.
        routelist.setAdapter(routeAdapter);
        return true;
    }

    /**
     * Route direction, 1 or 2; read by every query and passed on to RouteDetailActivity.
     */
    private int direction = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the current suggestion cursor, then the helper and the database opened in
        // onCreate.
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
     * Returns up to last rows of one direction, starting at row first. SQLite reads "limit a,b" as
     * offset a and count b. An empty result gives an empty list. The first call also creates
     * routeAdapter.
     */
    private List<RouteBean> getRoutingList(SQLiteDatabase db, int first, int last, int direction) {
        List<RouteBean> routingList = new ArrayList<RouteBean>();
        // The ints are concatenated into the SQL; for example, direction 2 and last 30 give "where
        // r.direction= 2 limit 0,30".
        String sql = "select * from route r where r.direction= " + direction + " limit " + first
                + "," + last;
        AppLogger.d(sql);
        Cursor cursor = db.rawQuery(sql, null);
        // Created only once; later calls reuse the same adapter, which sees each new list through
        // the routingList field.
        if (routeAdapter == null) {
            routeAdapter = new RouteAdapter(this);
        }
        // On an empty result moveToFirst leaves the cursor past the end, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RouteBean routingBean = new RouteBean();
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
     * 根据输入获得路线
     * 
     * @param query
     * @param direction
     * @return
     */
    private Cursor getCursor(String query, int direction) {
        AppLogger.d("query" + query);
        StringBuffer sb = new StringBuffer();
        // The direction int is concatenated; only the user's text is bound as a parameter.
        sb.append("select * from route r where r.direction =" + direction);
        String[] args = null;
        // Null or empty text skips the name filter and returns every route in the direction.
        if (query != null && !query.equals("")) {
            sb.append(" and r.name like ? ");
            // The text is wrapped in % wildcards, so typing 12 matches any name containing 12.
            args = new String[] { "%" + query + "%" };
        }
        AppLogger.d("getCursor" + sb.toString());
        Cursor cursor = db.rawQuery(sb.toString(), args);
        return cursor;
    }

    /**
     * 路线适配器
     * 
     */
    private class RouteAdapter extends BaseAdapter {

        private Context context;

        public RouteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Count and items come from whatever list the outer routingList field points to at the
            // moment.
            return routingList.size();
        }

        @Override
        public Object getItem(int position) {
            return routingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the route's rid column.
            return routingList.get(position).getRid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // On first use the layout is inflated and its four text views are cached in a
            // ViewHolder set as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.routing_item, null);
                holder = new ViewHolder();
                holder.number = (TextView) convertView.findViewById(R.id.routing_item_position);
                holder.name = (TextView) convertView.findViewById(R.id.routing_item_name);
                holder.start = (TextView) convertView.findViewById(R.id.routing_item_start);
                holder.end = (TextView) convertView.findViewById(R.id.routing_item_end);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The number column shows rid, not the row's position.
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

    /**
     * 搜索适配器
     * 
     */
    private class SuggesAdapter extends CursorAdapter {

        public SuggesAdapter(Context context, Cursor c) {
            // The third argument turns on CursorAdapter's auto-requery for this cursor.
            super(context, c, true);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView name = (TextView) view.findViewById(R.id.routing_search_name);
            name.setText(cursor.getString(cursor.getColumnIndex("name")) + "路");
            TextView ename = (TextView) view.findViewById(R.id.routing_search_end);
            ename.setText("开往：" + cursor.getString(cursor.getColumnIndex("ename")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) RouteActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent without attaching, because the list attaches returned views
            // itself.
            View v = inflater.inflate(R.layout.routing_searchitem, parent, false);
            return v;
        }

    }

}
