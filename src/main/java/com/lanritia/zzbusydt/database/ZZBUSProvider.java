/*
 * Exposes the bus database's routing, routing_stop and stop tables to other components through
 * content URIs under the com.lanritia.zzbusydt.provider authority. Each call first turns its URI
 * into an integer code with the shared static matcher, then switches on that code to pick a table.
 * Insert and delete work on the three list URIs, while query serves only the routing URIs through
 * a SelectionBuilder. Inserts and deletes notify observers of the URI they were given, and query,
 * insert and delete each get their database from the helper made in onCreate.
 */
package com.lanritia.zzbusydt.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lanritia.zzbusydt.util.AppLogger;

import java.util.Arrays;

public class ZZBUSProvider extends ContentProvider {
	private static final int ROUTE_LIST = 101;
	private static final int ROUTE_ITEM = 102;

	private static final int ROUTING_STOP_LIST = 103;
	private static final int ROUTING_STOP_ITEM = 104;

	private static final int STOP_LIST = 107;
	private static final int STOP_ITEM = 108;


    /**
     * Built once when the class loads and shared by every instance; match() returns
     * UriMatcher.NO_MATCH (-1) for any URI not registered below.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private DatabaseHelper mOpenHelper;
    
    
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.lanritia.zzbusydt.provider";	
        //线路
        matcher.addURI(authority, "routing", ROUTE_LIST);
        // The * wildcard matches exactly one path segment of any text, so routing/5 gives
        // ROUTE_ITEM while routing/5/x matches nothing.
        matcher.addURI(authority, "routing/*", ROUTE_ITEM);
        //线路下的站信息
        matcher.addURI(authority, "routing_stop", ROUTING_STOP_LIST);
        matcher.addURI(authority, "routing_stop/*", ROUTING_STOP_ITEM);
        //站的信息
        matcher.addURI(authority, "stop", STOP_LIST);
        matcher.addURI(authority, "stop/*", STOP_ITEM);
        
        AppLogger.d(matcher.toString());
        return matcher;
    }
	@Override
	public boolean onCreate() {
		// Returning true tells the system the provider loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		AppLogger.d("onCreate");
		return true;
	}

	@Override
	public Cursor query( Uri uri,  String[] projection,
			 String selection,  String[] selectionArgs,
			 String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        
        final int match = sUriMatcher.match(uri);
        AppLogger.d("query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")match=" + match);
		Cursor c;
        switch (match) {
        case 1001:
        {
	        String str_rsql = "SELECT routing.name,routing.running_time,routing.price,routing.running_time,stop.name from routing,routing_stop,stop  where  routing.id = 1 and routing_stop.routing_id = routing.idAND routing_stop.stop_id = stop.id and routing_stop.direction = 1 ORDER BY routing_stop.position;";
			
			c = db.rawQuery(str_rsql, null);
        }
        	break;
        case 1002:
        {
	        String str_rsqldesc = "SELECT routing.name,routing.running_time,routing.price,routing.running_time,stop.name from routing,routing_stop,stop  where  routing.id = 1 and routing_stop.routing_id = routing.idAND routing_stop.stop_id = stop.id and routing_stop.direction = 1 ORDER BY routing_stop.position desc;";
	
	        c = db.rawQuery(str_rsqldesc, null);
        }
        	break;
        default:
			// Any code other than the two above lands here. buildExpandedSelection accepts only
			// ROUTE_LIST and ROUTE_ITEM and throws UnsupportedOperationException otherwise, so
			// routing_stop, stop and unknown URIs fail. The caller's selection is added with where
			// before the query runs with the caller's projection and sort order.
			SelectionBuilder builder = buildExpandedSelection(uri, match);
			c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
			break;
        }
		return c;
	}

	@Override
	public String getType( Uri uri) {
		String type;
		// Maps each of the six registered codes to a MIME type, dir for collections and item for
		// single rows; for example .../stop gives vnd.android.cursor.dir/vnd.zzbus.stop.
		switch (sUriMatcher.match(uri)) {
			case ROUTE_LIST:{
				type = "vnd.android.cursor.dir/vnd.zzbus.routing";
				break;
			}
			case ROUTE_ITEM:{
				type = "vnd.android.cursor.item/vnd.zzbus.routing";
				break;
			}
			case ROUTING_STOP_LIST:{
				type = "vnd.android.cursor.dir/vnd.zzbus.routing_stop";
				break;
			}
			case ROUTING_STOP_ITEM:{
				type = "vnd.android.cursor.item/vnd.zzbus.routing_stop";
				break;
			}
			case STOP_LIST:{
				type = "vnd.android.cursor.dir/vnd.zzbus.stop";
				break;
			}
			case STOP_ITEM:{
				type = "vnd.android.cursor.item/vnd.zzbus.stop";
				break;
			}
	    	default: {
	    		throw new IllegalArgumentException("Unknown URL " + uri);
	    	}
    	}
		return type;
	}

	@Override
	public Uri insert( Uri uri,  ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		Uri result;
        // Only the three list URIs accept inserts; an item URI such as routing/5 reaches default
        // and throws.
        switch (match) {
        case ROUTE_LIST: {
             // insertOrThrow raises SQLException on failure instead of returning -1, so a failed
             // row sends no notification and returns no URI.
             long id = db.insertOrThrow("routing", null, values);
             // Observers are told about the list URI passed in, before the new row's URI is built.
             getContext().getContentResolver().notifyChange(uri, null);
             // The returned URI is built from the row id that insertOrThrow returns.
             result = DataBaseContract.Routing.buildRouteUri(String.valueOf(id));
            break;
        }
        case ROUTING_STOP_LIST: {
             long id = db.insertOrThrow("routing_stop", null, values);
             getContext().getContentResolver().notifyChange(uri, null);
             result = DataBaseContract.RoutingStop.buildRouteUri(String.valueOf(id));
        	
            break;
        }
        case STOP_LIST: {
             long id = db.insertOrThrow("stop", null, values);
             getContext().getContentResolver().notifyChange(uri, null);
             result = DataBaseContract.Stop.buildRouteUri(String.valueOf(id));
        	
            break;
        }
        default: {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        }
        return result;
	}
	
	
	@Override
	public int delete( Uri uri, String selection,  String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        final int i;
        // As in insert, only list URIs are accepted. The selection goes straight to SQLite, and a
        // null selection removes every row of the table.
        switch (match) {
        case ROUTE_LIST:
            i = db.delete("routing", selection, selectionArgs);
            break;
        case ROUTING_STOP_LIST:
            i = db.delete("routing_stop", selection, selectionArgs);
            break;
        case STOP_LIST:
            i = db.delete("stop", selection, selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Runs after any delete that did not throw, even when i is 0 and no rows matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return i;
	}

	@Override
	public int update( Uri uri,  ContentValues values,  String selection,
			 String[] selectionArgs) {
        // Every update call throws, whatever the URI.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

    /**
     * Returns a builder set to the routing table with _id, name, price and running_time mapped to
     * it. For ROUTE_ITEM it also limits the result to one row by id.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();

        AppLogger.d("uri"+uri+"match"+match);
        switch (match) {
	        case ROUTE_LIST: {
	        	builder = builder.table("routing")
	        	.mapToTable("_id", "routing")
	        	.mapToTable("name", "routing")
	        	.mapToTable("price", "routing")
	        	.mapToTable("running_time", "routing");
	            break;
            }
            case ROUTE_ITEM: {
	        	// The last segment is bound as the ? argument, e.g. routing/5 gives _id=? with "5".
	        	String typeNum = uri.getLastPathSegment();
	        	builder = builder.table("routing")
	        	.mapToTable("_id", "routing")
	        	.mapToTable("name", "routing")
	        	.mapToTable("price", "routing")
	        	.mapToTable("running_time", "routing")
	        	.where("_id"+"=?", typeNum);	        	
	            break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return builder;
    }
}
