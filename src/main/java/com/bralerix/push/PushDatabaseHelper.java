/*
 * Opens the SQLite file "pushmsg.db" at schema version 1, holding one table, push_msg_data, of
 * stored push messages. onCreate builds the table; onUpgrade drops it and calls onCreate, so every
 * upgrade starts from an empty table.
 */
package com.bralerix.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralerix.util.LogUtils;

public class PushDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = LogUtils.makeTag("FCM");
    private static final int DB_VERSION = 1;

    public PushDatabaseHelper(Context context) {

        // A null cursor factory means SQLite's default cursors are used.
        super(context, "pushmsg.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (LogUtils.isLoggable(TAG)) {
            Log.i(TAG, "Create push database, version is: " + DB_VERSION);
        }
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid and is assigned when omitted; pubId is
        // UNIQUE, so a second row with the same pubId breaks the constraint.
        String sql = "CREATE TABLE push_msg_data ("
                + "_id INTEGER PRIMARY KEY,"
                + "pubId INTEGER UNIQUE,"
                + "msgType INTEGER default 0,"
                + "trigCondition INTEGER default 0,"
                + "trigConditionExtra TEXT, "
                + "preConditionKB INTEGER default 0,"
                + "preConditionNetwork INTEGER default 0,"
                + "startTime TEXT, "
                + "endTime TEXT, "
                + "trigDelay INTEGER default 0, "
                + "title TEXT, "
                + "subTitle TEXT, "
                + "icon TEXT, "
                + "imgList TEXT, "
                + "remindShock INTEGER default 0, "
                + "remindRing INTEGER default 0, "
                + "force INTEGER default 0, "
                + "notiIntent TEXT, "
                + "data1 TEXT, "
                + "data2 TEXT, "
                + "data3 TEXT, "
                + "data4 TEXT"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LogUtils.isLoggable(TAG)) {
            Log.i(TAG, "Upgrade push database, oldVersion: " + oldVersion + " newVersion: " + newVersion);
        }
        // Stored messages are dropped and the table is created again.
        db.execSQL("DROP TABLE IF EXISTS push_msg_data;");
        // Reusing onCreate keeps the upgraded schema identical to a fresh install's.
        onCreate(db);
    }
}
