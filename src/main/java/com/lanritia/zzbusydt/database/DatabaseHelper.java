/*
 * Creates the SQLite database zzbus.db and, on first creation, fills four of its six tables from a
 * JSON document. onCreate builds every table from the DataBaseContract column names, then loadData
 * starts a thread that runs load. load broadcasts DATA_RECEIVER with isUpdateData and parses the
 * JSON through Gson into a Message. It then inserts routes, stops, routings and routing stops in
 * that order, each batch in its own transaction via insertDb, and broadcasts again with over. The
 * collect and history tables start empty. onUpgrade drops all six tables and reruns onCreate, so
 * any version increase rebuilds the whole database and reloads the JSON.
 */
package com.lanritia.zzbusydt.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.lanritia.zzbusydt.bean.Message;
import com.lanritia.zzbusydt.bean.RouteBean;
import com.lanritia.zzbusydt.bean.RouteStopBean;
import com.lanritia.zzbusydt.bean.RoutingBean;
import com.lanritia.zzbusydt.bean.StopBean;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.util.DateBaseUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zzbus.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which here drops
     * and reloads everything, collect and history included.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Table names; each equals the matching PATH_ constant in DataBaseContract.
     */
    interface Tables {

        String ROUTING = "routing";
        String ROUTE = "route";
        String STOP = "stop";
        String ROUTING_STOP = "routing_stop";

        String COLLECT = "collect";
        String HISTORY = "history";
    }


    /**
     * Start timestamp of the current load step, read only by the elapsed-time logs.
     */
    private long time;

    /**
     * Kept for the load thread, which reads the JSON and sends broadcasts after the constructor
     * has returned.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist, from
     * getWritableDatabase or getReadableDatabase.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _id is the autoincrement key; the separate id column takes the identifier read from the
        // JSON.
        db.execSQL("CREATE TABLE " + Tables.ROUTING + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.RoutingColumns.ID + "  INTEGER ,"
                + DataBaseContract.RoutingColumns.ROUTE_NAME + "  TEXT NOT NULL ,"
                + DataBaseContract.RoutingColumns.ROUTE_RUNNING_TIME + "  TEXT NOT NULL,"
                + DataBaseContract.RoutingColumns.ROUTE_PRICE + "  TEXT NOT NULL"
                + ")");
        db.execSQL("CREATE TABLE " + Tables.ROUTE + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.RouteColumns.RID + "  INTEGER ,"
                + DataBaseContract.RouteColumns.NAME + "  TEXT NOT NULL ,"
                + DataBaseContract.RouteColumns.RTIME + "  TEXT NOT NULL,"
                + DataBaseContract.RouteColumns.SNAME + "  TEXT NOT NULL,"
                + DataBaseContract.RouteColumns.ENAME + "  TEXT NOT NULL,"
                + DataBaseContract.RouteColumns.DIRECTION + "  INTEGER ,"
                + DataBaseContract.RouteColumns.PRICE + "  TEXT NOT NULL"
                + ")");
        // Every column here is a nullable INTEGER, unlike the text columns of routing, route and
        // stop, which are NOT NULL.
        db.execSQL("CREATE TABLE " + Tables.ROUTING_STOP + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.Route_StopColumns.ID + "  INTEGER ,"
                + DataBaseContract.Route_StopColumns.ROUTE_ID + "  INTEGER ,"
                + DataBaseContract.Route_StopColumns.STOP_ID + "  INTEGER ,"
                + DataBaseContract.Route_StopColumns.POSITION + "  INTEGER,"
                + DataBaseContract.Route_StopColumns.DIRECTION + "  INTEGER"
                + ")");
        db.execSQL("CREATE TABLE " + Tables.STOP + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.StopColumns.ID + "  INTEGER ,"
                + DataBaseContract.StopColumns.NAME + "  TEXT NOT NULL ,"
                + DataBaseContract.StopColumns.FIRST_LETTER + "  TEXT NOT NULL ,"
                + DataBaseContract.StopColumns.FIRST_WORD + "  TEXT NOT NULL"
                + ")");

        // Neither collect nor history is filled by load; both start empty.
        db.execSQL("CREATE TABLE " + Tables.COLLECT + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.CollectColumns.NAME + "  TEXT NOT NULL  ,"
                + DataBaseContract.CollectColumns.ENAME + "  TEXT NOT NULL ,"
                + DataBaseContract.CollectColumns.DIRECTION + " INTEGER ,"
                + DataBaseContract.CollectColumns.POSITION + " INTEGER ,"
                + DataBaseContract.CollectColumns.WAITNAME + "  TEXT NOT NULL"
                + ")");

        // In history only date is NOT NULL.
        db.execSQL("CREATE TABLE " + Tables.HISTORY + "("
                + BaseColumns._ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DataBaseContract.HistoryColumns.ID + " INTEGER ,"
                + DataBaseContract.HistoryColumns.NAME + "  TEXT  ,"
                + DataBaseContract.HistoryColumns.ENAME + "  TEXT ,"
                + DataBaseContract.HistoryColumns.DIRECTION + " INTEGER ,"
                + DataBaseContract.HistoryColumns.POSITION + " INTEGER ,"
                + DataBaseContract.HistoryColumns.WAITNAME + "  TEXT  ,"
                + DataBaseContract.HistoryColumns.FLAG + " INTEGER ,"
                + DataBaseContract.HistoryColumns.DATE + "  TEXT NOT NULL"
                + ")");

        // Returns before the data is in place; callers learn of completion only through the over
        // broadcast.
        loadData(db);
    }

    private void loadData(final SQLiteDatabase db) {
        // The JSON parse and bulk inserts run on a new thread that writes through the same db
        // handle passed to onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.d("lodb start");
                    load(db, context);
                    AppLogger.d("lodb end");
                } catch (IOException e) {
                    // Checked failures are rethrown unchecked, so they end this thread before the
                    // over broadcast is sent and no completion is announced.
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * Inserts a whole array in one transaction so the batch commits together.
     * SQLiteDatabase.insert returns -1 instead of throwing for a rejected row, such as one missing
     * a NOT NULL value, and the rest of the batch still commits.
     */
    private void insertDb(SQLiteDatabase db, ContentValues[] list, String table) {
        db.beginTransaction();
        for (ContentValues v : list) {
            db.insert(table, null, v);
        }
        //设置事务标志为成功，当结束事务时就会提交事务
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads the JSON data into the given {@link android.database.sqlite.SQLiteDatabase}
     * and broadcasts when loading starts and when it is over.
     */
    private void load(SQLiteDatabase db, Context context) throws IOException, JSONException {
        // One Intent is reused for both broadcasts, so the final one still carries
        // isUpdateData=true alongside over=true.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DATA_RECEIVER");
        intent.putExtra("isUpdateData", true);
        context.sendBroadcast(intent);

        time = System.currentTimeMillis();
        AppLogger.d("current" + time);
        String json = DateBaseUtil.loadJson(context);
        // Elapsed time is logged in whole seconds by integer division, e.g. 2,750 ms logs 2.
        AppLogger.d("json is OK" + (System.currentTimeMillis() - time) / 1000);

        time = System.currentTimeMillis();
        Gson gson = new Gson();
        // Gson fills a Message whose four lists feed the inserts below.
        Message msg = gson.fromJson(json, Message.class);

        List<RouteBean> routesBeans = msg.getRouteBeans();
        // Sized to the list and filled slot by slot before insertDb reads it; an empty list gives
        // an empty, committed transaction.
        ContentValues[] contentValues = new ContentValues[routesBeans.size()];
        for (int i = 0; i < routesBeans.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DataBaseContract.RouteColumns.RID, routesBeans.get(i).getRid());
            values.put(DataBaseContract.RouteColumns.NAME, routesBeans.get(i).getName());
            values.put(DataBaseContract.RouteColumns.SNAME, routesBeans.get(i).getSname());
            values.put(DataBaseContract.RouteColumns.ENAME, routesBeans.get(i).getEname());
            values.put(DataBaseContract.RouteColumns.RTIME, routesBeans.get(i).getRtime());
            values.put(DataBaseContract.RouteColumns.PRICE, routesBeans.get(i).getPrice());
            values.put(DataBaseContract.RouteColumns.DIRECTION, routesBeans.get(i).getDirection());

            contentValues[i] = values;
        }
        // Routes go in first, then stops, routings and routing stops, each committed on its own,
        // so a failure partway leaves the earlier tables filled.
        insertDb(db, contentValues, Tables.ROUTE);
        AppLogger.d("getRoutingData is OK" + (System.currentTimeMillis() - time) / 1000);

        time = System.currentTimeMillis();
        List<StopBean> stopBeans = msg.getStopBeans();
        ContentValues[] stopcontentValues = new ContentValues[stopBeans.size()];
        for (int i = 0; i < stopBeans.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DataBaseContract.StopColumns.ID, stopBeans.get(i).getId());
            values.put(DataBaseContract.StopColumns.NAME, stopBeans.get(i).getName());
            values.put(DataBaseContract.StopColumns.FIRST_LETTER, stopBeans.get(i).getFirst_letter());
            values.put(DataBaseContract.StopColumns.FIRST_WORD, stopBeans.get(i).getFirst_word());
            stopcontentValues[i] = values;
        }
        insertDb(db, stopcontentValues, Tables.STOP);
        AppLogger.d("stopBeans is OK" + (System.currentTimeMillis() - time) / 1000);

        time = System.currentTimeMillis();
        List<RoutingBean> routingBeans = msg.getRoutingBeans();
        ContentValues[] routingValues = new ContentValues[routingBeans.size()];
        for (int i = 0; i < routingBeans.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DataBaseContract.RoutingColumns.ID, routingBeans.get(i).getId());
            values.put(DataBaseContract.RoutingColumns.ROUTE_NAME, routingBeans.get(i).getName());
            values.put(DataBaseContract.RoutingColumns.ROUTE_RUNNING_TIME, routingBeans.get(i).getRunning_time());
            values.put(DataBaseContract.RoutingColumns.ROUTE_PRICE, routingBeans.get(i).getPrice());
            routingValues[i] = values;
        }
        insertDb(db, routingValues, Tables.ROUTING);
        AppLogger.d("getRoutingData is OK" + (System.currentTimeMillis() - time) / 1000);

        // time is not reset before this step, so the next log counts the routing and routing-stop
        // steps together.
        List<RouteStopBean> routeStopBeans = msg.getRouteStopBeans();
        ContentValues[] routeStopcontentValues = new ContentValues[routeStopBeans.size()];
        for (int i = 0; i < routeStopBeans.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DataBaseContract.Route_StopColumns.ID, routeStopBeans.get(i).getId());
            values.put(DataBaseContract.Route_StopColumns.ROUTE_ID, routeStopBeans.get(i).getRouting_id());
            values.put(DataBaseContract.Route_StopColumns.STOP_ID, routeStopBeans.get(i).getStop_id());
            values.put(DataBaseContract.Route_StopColumns.POSITION, routeStopBeans.get(i).getPosition());
            values.put(DataBaseContract.Route_StopColumns.DIRECTION, routeStopBeans.get(i).getDirection());
            routeStopcontentValues[i] = values;
        }
        insertDb(db, routeStopcontentValues, Tables.ROUTING_STOP);
       AppLogger.d("routeStopBeans is OK" + (System.currentTimeMillis() - time) / 1000);

        // Sent only after all four inserts have returned; WelcomeActivity's receiver uses it to
        // move on.
        intent.setAction("android.intent.action.DATA_RECEIVER");
        intent.putExtra("over", true);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops every table, including collect and history, whose rows the load never writes,
        // before onCreate rebuilds and reloads.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTING);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.STOP);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ROUTING_STOP);

        db.execSQL("DROP TABLE IF EXISTS " + Tables.COLLECT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.HISTORY);

        onCreate(db);
    }
}
