/*
 * Builds a list adapter that shows the provider's routing rows, one per routing_item layout.
 */
package com.lanritia.zzbusydt.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.database.DataBaseContract;

public class GetDataAdapter {
	private Context mContext;

	public GetDataAdapter(Context context) {
		mContext = context;
	}
	
	public SimpleCursorAdapter getRouteValue(){
		// Queries every routing row with no projection, selection or sort order. The cursor must
		// carry _id, which SimpleCursorAdapter requires and which the text view shows. Flags 0
		// mean the adapter does not watch the cursor for changes.
		Cursor cursor = mContext.getContentResolver().query(DataBaseContract.Routing.CONTENT_URI, null, null, null, null);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.routing_item,
				cursor, new String[] {"_id"}, new int[] { R.id.channel_item_txt },0);
		

		return adapter;
		
	}
}
