/*
 * Stores push messages as rows of the push_msg_data table in a SQLite database opened through
 * PushDatabaseHelper, behind one process-wide instance. Callers take the instance from getInstance
 * and must call init with a Context before any query. After that they can insert, look up by pubId
 * or trigCondition, or delete by pubId. insert joins five image fields into one imgList column and
 * readMessage splits it back, so the two must keep the same format. Each data method is
 * synchronized on the instance, catches every exception, logs it, and reports failure as false or
 * null.
 */
package com.bralerix.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PushMessageStore {

    private static final String TAG = LogUtils.makeTag("FCM");
    private static PushMessageStore instance;
    /**
     * Projection shared by both find methods. It must name every column readMessage reads:
     * getColumnIndex returns -1 for an absent column, and the get call that follows then fails.
     */
    private final String[] columns = new String[]{
            "_id",
            "pubId",
            "msgType",
            "trigCondition",
            "trigConditionExtra",
            "preConditionKB",
            "preConditionNetwork",
            "startTime",
            "endTime",
            "trigDelay",
            "title",
            "subTitle",
            "icon",
            "imgList",
            "remindShock",
            "remindRing",
            "force",
            "notiIntent"};
    /**
     * Stays null until init runs. Until then, any data method that reaches the database throws
     * inside its try block and returns false or null.
     */
    private PushDatabaseHelper dbHelper;
    private boolean initialized = false;

    private PushMessageStore() {
    }

    /**
     * Copies the row under the cursor into a new PushMessage, so the caller must already have
     * moved the cursor onto a row. The selected _id column is not copied.
     */
    private PushMessage readMessage(Cursor cursor) {
        PushMessage message = new PushMessage();
        message.pubId = cursor.getInt(cursor.getColumnIndex("pubId"));
        message.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        message.trigCondition = cursor.getInt(cursor.getColumnIndex("trigCondition"));
        message.trigConditionExtra = cursor.getString(cursor.getColumnIndex("trigConditionExtra"));
        message.preConditionKB = cursor.getInt(cursor.getColumnIndex("preConditionKB"));
        message.preConditionNetwork = cursor.getInt(cursor.getColumnIndex("preConditionNetwork"));
        message.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        message.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        message.trigDelay = cursor.getInt(cursor.getColumnIndex("trigDelay"));
        message.title = cursor.getString(cursor.getColumnIndex("title"));
        message.subTitle = cursor.getString(cursor.getColumnIndex("subTitle"));
        message.icon = cursor.getString(cursor.getColumnIndex("icon"));
        // imgList holds five comma-separated entries, with the literal text "null" marking an
        // absent image. For example, "a.png,null,b.png,null,null" sets image1 = "a.png" and image3
        // = "b.png", and leaves the rest null.
        String imgList = cursor.getString(cursor.getColumnIndex("imgList"));
        if (!TextUtils.isEmpty(imgList)) {
            String[] strArray = imgList.split(",");
            // Any other part count, for example from an image value that itself contains a comma,
            // leaves all five images unset.
            if (strArray != null && strArray.length == 5) {
                message.image1 = strArray[0].equals("null") ? null : strArray[0];
                message.image2 = strArray[1].equals("null") ? null : strArray[1];
                message.image3 = strArray[2].equals("null") ? null : strArray[2];
                message.image4 = strArray[3].equals("null") ? null : strArray[3];
                message.image5 = strArray[4].equals("null") ? null : strArray[4];
            }
        }
        message.remindShock = cursor.getInt(cursor.getColumnIndex("remindShock"));
        message.remindRing = cursor.getInt(cursor.getColumnIndex("remindRing"));
        message.force = cursor.getInt(cursor.getColumnIndex("force"));
        message.notiIntent = cursor.getString(cursor.getColumnIndex("notiIntent"));
        return message;
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static PushMessageStore getInstance() {
        if (instance == null) {
            synchronized (PushMessageStore.class) {
                if (instance == null) {
                    instance = new PushMessageStore();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call builds dbHelper, so only that call's Context reaches PushDatabaseHelper;
     * later calls do nothing. The first call also deletes a database file named xmkb.db and only
     * logs any failure.
     */
    public void init(Context context) {
        if (!initialized) {
            synchronized (PushMessageStore.class) {
                dbHelper = new PushDatabaseHelper(context);
                initialized = true;
                try {
                    context.deleteDatabase("xmkb.db");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Returns true only when exactly one row was deleted. A zero or negative id skips the database
     * and returns false.
     */
    public synchronized boolean deleteByPubId(int pubId) {
        boolean result = false;
        if (pubId > 0) {
            String[] selectionArgs = new String[]{String.valueOf(pubId)};
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int resultNum = db.delete("push_msg_data",
                        "pubId=?",
                        selectionArgs);
                if (resultNum == 1) {
                    result = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Writes every field of message as one row. If a unique or primary key conflicts, SQLite
     * replaces the old row instead of failing. Returns false for a null message, when
     * insertWithOnConflict returns -1, or when it throws.
     */
    public synchronized boolean insert(PushMessage message) {
        boolean result = false;
        if (message != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("pubId", message.pubId);
                values.put("msgType", message.msgType);
                values.put("trigCondition", message.trigCondition);
                values.put("trigConditionExtra", message.trigConditionExtra);
                values.put("preConditionKB", message.preConditionKB);
                values.put("preConditionNetwork", message.preConditionNetwork);
                values.put("startTime", message.startTime);
                values.put("endTime", message.endTime);
                values.put("trigDelay", message.trigDelay);
                values.put("title", message.title);
                values.put("subTitle", message.subTitle);
                values.put("icon", message.icon);
                // Empty or null images are written as "null", so the column always has the five
                // parts readMessage expects. If only image1 = "x" is set, the value is
                // "x,null,null,null,null".
                values.put("imgList", (TextUtils.isEmpty(message.image1) ? "null" : message.image1) + ","
                        + (TextUtils.isEmpty(message.image2) ? "null" : message.image2) + ","
                        + (TextUtils.isEmpty(message.image3) ? "null" : message.image3) + ","
                        + (TextUtils.isEmpty(message.image4) ? "null" : message.image4) + ","
                        + (TextUtils.isEmpty(message.image5) ? "null" : message.image5));
                values.put("remindShock", message.remindShock);
                values.put("remindRing", message.remindRing);
                values.put("force", message.force);
                values.put("notiIntent", message.notiIntent);
                long rowId = db.insertWithOnConflict("push_msg_data", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId != -1) {
                    result = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Returns the message only when exactly one row matches. Zero or several matches, a
     * non-positive id, or an exception all give null. The finally block closes the cursor on every
     * path, including the early returns.
     */
    public synchronized PushMessage findByPubId(int pubId) {
        Cursor cursor = null;
        try {
            if (pubId > 0) {
                String[] selectionArgs = new String[]{String.valueOf(pubId)};
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query("push_msg_data",
                        columns,
                        "pubId=?",
                        selectionArgs, null, null, null);
                if (cursor == null) {
                    Log.e(TAG, "getDataInfoByPubId() return null");
                    return null;
                }
                if (cursor.getCount() != 1 || !cursor.moveToFirst()) {
                    return null;
                }
                return readMessage(cursor);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns all messages with this trigCondition in query order. It returns null, not an empty
     * list, when nothing matches or on error.
     */
    public synchronized List<PushMessage> findByTrigCondition(int trigCondition) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(trigCondition)};
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("push_msg_data",
                    columns,
                    "trigCondition=?",
                    selectionArgs, null, null, null);
            if (cursor == null) {
                Log.e(TAG, "getDataByTrigCondition() return null");
                return null;
            }
            if (cursor.getCount() < 1) {
                return null;
            }
            List<PushMessage> list = new ArrayList<PushMessage>();
            // A fresh cursor starts before the first row, so moveToNext visits every row beginning
            // with the first.
            while (cursor.moveToNext()) {
                PushMessage message = readMessage(cursor);
                list.add(message);
            }
            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
