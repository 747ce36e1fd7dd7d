/*
 * Collects a table, a column-to-qualified-name map, and an AND-joined where clause with its
 * arguments, then runs them as one SQLiteDatabase.query. Calls chain and the state only grows, so
 * a reused builder keeps its earlier clauses. table must be set before query.
 */
package com.lanritia.zzbusydt.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, projection and where clause of a provider query step by step.
 */
public class SelectionBuilder {
    private String mTable;
    private final Map<String, String> mProjectionMap = new HashMap<String, String>();
    private final StringBuilder mSelection = new StringBuilder();
    /**
     * Arguments stay in the order the where calls added them, which matches the ? placeholders
     * from left to right.
     */
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * A projected column of this name is read as table.column, e.g. _id as routing._id.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    /**
     * Each call adds its clause with AND, and its arguments in order. A null or empty selection
     * adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Wrapping each clause in parentheses stops an OR inside one clause from binding across
        // the AND. For example, where("a=? OR b=?", "1", "2") followed by where("c=?", "3") gives
        // (a=? OR b=?) AND (c=?) with the arguments 1, 2, 3.
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                mSelectionArgs.add(arg);
            }
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        String[] columns = null;
        // A null projection is passed on as null, which selects all columns.
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String mapped = mProjectionMap.get(projection[i]);
                // Names without a mapping are passed through unchanged.
                columns[i] = mapped != null ? mapped : projection[i];
            }
        }
        return db.query(mTable, columns, mSelection.toString(),
                mSelectionArgs.toArray(new String[mSelectionArgs.size()]), null, null, orderBy);
    }
}
