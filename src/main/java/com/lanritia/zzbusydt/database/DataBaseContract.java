/*
 * Defines the content URIs, MIME types and column names for six data sets: routing, route, stop,
 * routing_stop, collect and history. Each public nested class pairs a package-private column
 * interface with BaseColumns, which adds _ID and _COUNT. Each class derives its CONTENT_URI by
 * appending its path to BASE_CONTENT_URI. The path strings equal the table names DatabaseHelper
 * creates, and DatabaseHelper builds its schema from these column constants, so renaming a
 * constant renames the stored column.
 */
package com.lanritia.zzbusydt.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class DataBaseContract {

    /**
     * Authority part of every URI here; a content provider must register this same authority for
     * these URIs to resolve to it.
     */
    public static final String CONTENT_AUTHORITY = "com.lanritia.zzbusydt.provider";

    public static final String PATH_ROUTING = "routing";
    public static final String PATH_ROUTE = "route";
    public static final String PATH_STOP = "stop";
    public static final String PATH_ROUTING_STOP = "routing_stop";
    public static final String PATH_COLLECT = "collect";
    public static final String PATH_HISTORY = "history";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + CONTENT_AUTHORITY);


    /**
     * Package-private, so code outside this package reaches these names only through the public
     * classes. ID ("id") is a column separate from BaseColumns._ID ("_id").
     */
    interface RoutingColumns {
        String ID = "id";
        String ROUTE_NAME = "name";
        String ROUTE_RUNNING_TIME = "running_time";
        String ROUTE_PRICE = "price";
    }

    public static class Routing implements RoutingColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ROUTING).build();
        /**
         * Directory and single-item MIME types follow the Android cursor convention, e.g.
         * vnd.android.cursor.dir/vnd.zzbus.routing for a set of rows.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_ROUTING;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_ROUTING;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }

    /**
     * Shares the column names "name" and "price" with RoutingColumns, so queries touching both
     * tables need the table name to tell them apart.
     */
    interface RouteColumns {
        String RID = "rid";
        String NAME = "name";
        String SNAME = "sname";
        String ENAME = "ename";
        String RTIME = "rtime";
        String PRICE = "price";
        String DIRECTION = "direction";
    }

    public static class Route implements RouteColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ROUTE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_ROUTE;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_ROUTE;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }


    /**
     * ROUTE_ID holds the column name "routing_id", not "route_id".
     */
    interface Route_StopColumns {
        String ID = "id";
        String ROUTE_ID = "routing_id";
        String STOP_ID = "stop_id";
        String POSITION = "position";
        String DIRECTION = "direction";
    }

    public static class RoutingStop implements Route_StopColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ROUTING_STOP).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_ROUTING_STOP;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_ROUTING_STOP;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }

    interface StopColumns {
        String ID = "id";
        String NAME = "name";
        String FIRST_LETTER = "first_letter";
        String FIRST_WORD = "first_word";
    }

    public static class Stop implements StopColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_STOP).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_STOP;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_STOP;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }


    /**
     * Has no ID constant, so collect rows carry only the BaseColumns._ID key.
     */
    interface CollectColumns {
        String NAME = "name";
        String ENAME = "ename";
        String DIRECTION = "direction";
        String POSITION = "position";
        String WAITNAME = "waitname";
    }

    public static class Collect implements CollectColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_COLLECT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_COLLECT;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_COLLECT;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }


    /**
     * Holds the collect columns plus its own ID, DATE and FLAG.
     */
    interface HistoryColumns {
        String ID = "id";
        String NAME = "name";
        String ENAME = "ename";
        String DATE = "date";
        String DIRECTION = "direction";
        String POSITION = "position";
        String WAITNAME = "waitname";
        String FLAG = "flag";
    }

    public static class History implements HistoryColumns,BaseColumns{
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_HISTORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + "vnd.zzbus." + PATH_HISTORY;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + "vnd.zzbus." + PATH_HISTORY;

        public static Uri buildRouteUri(String sessionId) {
            return CONTENT_URI.buildUpon().appendPath(sessionId).build();
        }
    }

}
