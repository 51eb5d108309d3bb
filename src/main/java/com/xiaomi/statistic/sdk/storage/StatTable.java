/*
 * Holds the SQL that creates the statistic table and the columns read back from it.
 */
package com.xiaomi.statistic.sdk.storage;

/**
 * The table "statistic": id holds the event time, content the event text.
 */
public class StatTable {

    public static final String createTableSql =
            "CREATE TABLE IF NOT EXISTS statistic (id INTEGER, content TEXT)";

    public static final String[] projection = {"id", "content"};
}
