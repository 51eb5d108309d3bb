/*
 * Stores and reads statistic events through the content provider rather than opening the database
 * directly. Each event's time is written as the row id and its data as content, and cursorToRecord
 * reverses that mapping. The time therefore also serves as the key that deleteEvents matches on.
 */
package com.xiaomi.statistic.sdk.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.statistic.sdk.StatDbName;
import com.xiaomi.statistic.sdk.StatEvent;
import com.xiaomi.statistic.sdk.StatStorage;

import java.util.ArrayList;

public class ProviderStorage implements StatStorage {
    private ContentResolver resolver;
    private Uri uri;

    public ProviderStorage(Context context) {
        this.resolver = context.getContentResolver();
        String authority = "content://" + StatDbName.getDbName(context);
        Uri base = Uri.parse(authority);
        uri = Uri.withAppendedPath(base, "statistic");
    }

    @Override
    public int saveEvents(ArrayList<StatEvent> list) {
        if (list == null || list.isEmpty())
            return 0;
        ContentValues[] contentValues = new ContentValues[list.size()];
        for (int i=0;i<list.size();i++) {
            contentValues[i] = toContentValues(list.get(i));
        }
        // One resolver call for the whole batch; the provider does not override bulkInsert, so the
        // platform default inserts row by row.
        return resolver.bulkInsert(uri, contentValues);
    }

    @Override
    public void deleteEvents(ArrayList<StatEvent> list) {
        // Builds one placeholder per event, e.g. three events give the selection "id in (?,?,?)"
        // with their three times as arguments, so values are bound rather than spliced into the
        // SQL.
        String[] selectionArgs = new String[list.size()];
        StringBuilder sb = new StringBuilder();
        sb.append("id in (");
        for (int i=0;i<list.size();i++) {
            selectionArgs[i] = String.valueOf(list.get(i).getTime());
            if (i != list.size() -1) {
                sb.append("?,");
            } else {
                sb.append("?");
            }
        }
        sb.append(")");
        resolver.delete(uri, sb.toString(), selectionArgs);
    }

    @Override
    public ArrayList<StatEvent> loadEvents(int count) {
        ArrayList<StatEvent> list = new ArrayList<StatEvent>();
        // The LIMIT clause rides inside the sort order because SQLite's query appends it after
        // ORDER BY; count 50 gives "ORDER BY id asc LIMIT 50 OFFSET 0", the 50 lowest ids.
        String sortOrder = "id" + " asc" + " LIMIT " + String.valueOf(count) + " OFFSET 0";
        try {
            Cursor cursor = resolver.query(uri, StatTable.projection, null, null, sortOrder);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    StatEvent event = cursorToRecord(cursor);
                    list.add(event);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failure is printed and whatever was read before it is returned, so an error looks
            // like a shorter or empty batch.
            e.printStackTrace();
        }
        return list;
    }
    public StatEvent cursorToRecord(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex("content"));
        StatEvent record = new StatEvent(data);
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        record.setTime(id);
        return record;
    }
    private ContentValues toContentValues(StatEvent record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getTime());
        values.put("content", record.getData());
        return values;
    }

}
