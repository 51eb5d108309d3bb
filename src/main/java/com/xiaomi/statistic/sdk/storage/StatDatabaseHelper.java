/*
 * Owns the stat_database SQLite file as a process-wide singleton and creates the statistic table
 * from StatTable's SQL. Opening the database and every schema callback lock on the class object,
 * so creation and version changes run one at a time. A version change in either direction drops
 * the statistic table and recreates it, so stored events are discarded rather than migrated.
 */
package com.xiaomi.statistic.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.statistic.sdk.util.LogUtil;

public class StatDatabaseHelper extends SQLiteOpenHelper {
    private static StatDatabaseHelper instance = null;

    /**
     * Raising this makes the next open call onUpgrade, which drops and recreates the table and
     * loses every stored event.
     */
    private static int DATABASE_VERSION = 1;

    private StatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private StatDatabaseHelper(Context context, String name, int version) {
        this(context,name, null, version);
    }

    private StatDatabaseHelper(Context context) {
        this(context, "stat_database", DATABASE_VERSION);
    }

    /**
     * The first caller's context creates the instance; contexts passed on later calls are ignored.
     */
    public static StatDatabaseHelper getInstance(Context context) {
        synchronized (StatDatabaseHelper.class) {
            if (instance == null) {
                instance = new StatDatabaseHelper(context);
            }
            return instance;
        }
    }
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (StatDatabaseHelper.class) {
            return super.getWritableDatabase();
        }
    }
    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (StatDatabaseHelper.class) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug("DBHelper", "onCreate");
        createTables(db, false);
    }

    /**
     * Errors from both the drop and the create are swallowed, so opening the database still
     * succeeds even when the table could not be made.
     */
    private void createTables(SQLiteDatabase db,boolean dropBeforeCreated) {
        synchronized (StatDatabaseHelper.class) {
            if (dropBeforeCreated) {
                try {
                    dropStatisticTable(db);
                } catch (Exception e) {
                }
            }
            LogUtil.debug("DBHelper","try build pangu plugin database");
            try {
                db.execSQL(StatTable.createTableSql);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (StatDatabaseHelper.class) {
            LogUtil.info("DBHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
            if (newVersion > oldVersion) {
                createTables(db, true);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (StatDatabaseHelper.class) {
            if (oldVersion > newVersion) {
                createTables(db,true);
            }
        }
    }
    private void dropTable(SQLiteDatabase db,String tableSuffix) {
        // With the empty suffix from dropStatisticTable this runs DROP TABLE IF EXISTS statistic.
        db.execSQL("DROP TABLE IF EXISTS statistic" + tableSuffix);
    }
    private void dropStatisticTable(SQLiteDatabase db) {
        dropTable(db,"");
    }

}
