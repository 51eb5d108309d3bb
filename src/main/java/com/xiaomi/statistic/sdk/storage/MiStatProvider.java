/*
 * Exposes a single SQLite table, statistic, through a content provider so event storage can go
 * through a ContentResolver. onCreate registers the one URI path and opens the shared writable
 * database once. Every query, insert, update and delete first maps the URI to a table name through
 * getTableName and does nothing when it gets none. The authority comes from StatDbName, the same
 * source ProviderStorage uses to build its URI, so the two agree as long as that value is stable.
 */
package com.xiaomi.statistic.sdk.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.statistic.sdk.StatDbName;
import com.xiaomi.statistic.sdk.util.LogUtil;

public class MiStatProvider extends ContentProvider {

    private UriMatcher uriMatcher;

    private StatDatabaseHelper dbHelper;

    /**
     * Opened once in onCreate from the process-wide helper singleton and reused by every
     * operation.
     */
    private SQLiteDatabase database;

    public String getAuthority() {
        return StatDbName.getDbName(getContext());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int result = 0;
        if (!TextUtils.isEmpty(tableName))
            result = database.delete(tableName, selection,selectionArgs);
        return result;
    }

    private String getTableName(Uri uri) {
        if (uriMatcher.match(uri) != 0)
            return null;
        else
            return "statistic";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        // The platform's default bulkInsert, which ProviderStorage relies on, calls this once per
        // row; on success the request URI itself is returned rather than one carrying the new row
        // id.
        long rowId = database.insert(tableName, null,values);
        if (rowId == -1L)
            return null;
        return  uri;
    }

    @Override
    public boolean onCreate() {
        try {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(getAuthority(), "statistic", 0);
            dbHelper = StatDatabaseHelper.getInstance(getContext());
            database = dbHelper.getWritableDatabase();
            return true;
        } catch (Exception e) {
            LogUtil.error("MiStatProvider", "onCreate Statistic Provider failed !! " + e.toString());
            return false;
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final  String sortOrder) {
        String tableName = getTableName(uri);
        Cursor result = null;
        if (!TextUtils.isEmpty(tableName)) {
            result = database.query(tableName, projection, selection,
                    selectionArgs, null, null, sortOrder);
        }
        return result;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        String tableName = getTableName(uri);
        int result = 0;
        if (!TextUtils.isEmpty(tableName)) {
            result = database.update(tableName, values, selection, selectionArgs);
        }
        return result;
    }
}
