package com.dalderen.shortsight.disciplinetool.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLieOpenHeler extends SQLiteOpenHelper {

    static String Tag = "MySQLieOpenHeler";
    /**
     * Represent time table.
     * It holds the finished time of the lock.
     * A single row with _id 0 is inserted when the table is created.
     */
    public static final String TABLE_NAME_LOCKSCREEN = "table_time";
    /**
     * Represent stayup table.
     * It includes year, month, day ,and the time used on this day.
     * The data of each day in this table is stored in a row.
     */
    public static final String TABLE_NAME_STAYUP = "table_stayup";

    public MySQLieOpenHeler(Context context) {
        // Database file "time", schema version 1. onUpgrade does nothing, so a higher version
        // would keep the old tables unchanged.
        super(context, "time", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.w(Tag, "\u521b\u5efa\u4e86SQL");
        db.execSQL("create table table_time (_id integer  primary key, finished_time integer);");
        // Seed row _id 0 with finished_time 0, so queries and updates on "_id=0" find a row from
        // the start.
        db.execSQL("INSERT INTO table_time VALUES(0,0);");
        // Autoincrement ids start at 1, which keeps the provider's rowId > 0 check true for normal
        // inserts.
        db.execSQL("create table table_stayup (_id integer primary key autoincrement, year integer, month integer, day integer, time integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
