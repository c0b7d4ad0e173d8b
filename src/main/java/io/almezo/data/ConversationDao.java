/*
 * Keeps chat conversations in a local SQLite table and maps rows to Conversation objects by column
 * position. Single-row methods open a new database through DbHelper and close it before returning.
 * NewGet works on a database the caller supplies, and InsertList and UpdateList group many writes
 * into one transaction on one connection. The update time is stored twice: as the lastUpdate text
 * and as epoch milliseconds in the last column, which GetAll sorts on, newest first. Inserts write
 * the generated id back onto each object, updates locate rows by href, and deletes match by local
 * id or apiid.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 数据库 Data Access Object
public class ConversationDao {
    /**
     * Positions in a full-row cursor, matching CREATION_SQL's column order; last (5) sits before
     * image (6), so reordering the schema means renumbering here.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_TARGET = 3;
    private static final int COLUMN_LASTUPDATE = 4;
    private static final int COLUMN_LAST = 5;
    private static final int COLUMN_IMAGE = 6;
    private static final int COLUMN_SHOP = 7;
    private static final int COLUMN_USER = 8;
    private static final int COLUMN_STATUS = 9;

    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_TARGET = "target";
    private static final String KEY_LASTUPDATE = "lastUpdate";
    /**
     * Holds lastUpdateTime as milliseconds since the epoch in an INTEGER column; GetAll orders by
     * it.
     */
    private static final String KEY_LAST = "last";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_SHOPID = "shop";
    private static final String KEY_USERID = "user";
    private static final String KEY_STATUS = "status";

    public static final String TAG = ConversationDao.class.getSimpleName();
    private static final String TABLE_NAME = "conversations";

    //SQL建表语句
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_APIID + " TEXT,"
            + KEY_HREF + " TEXT,"
            + KEY_TARGET + " TEXT,"
            + KEY_LASTUPDATE + " TEXT,"
            + KEY_LAST + " INTEGER,"
            + KEY_IMAGE + " TEXT,"
            + KEY_SHOPID + " TEXT,"
            + KEY_USERID + " TEXT,"
            + KEY_STATUS + " TEXT"
            + ")";

    /**
     * Passed to a new DbHelper for each call that opens its own database.
     */
    private Context mContext;

    public ConversationDao(Context context) {
        this.mContext = context;
    }

    //数据库Cursor转换为 Conversation
    public Conversation cursorToModel(Cursor cursor) {
        Conversation conversation = new Conversation();
        conversation.ID = cursor.getInt(COLUMN_ID);
        conversation.ApiID = cursor.getString(COLUMN_APIID);
        conversation.href = cursor.getString(COLUMN_HREF);
        conversation.Target = cursor.getString(COLUMN_TARGET);
        conversation.lastUpdate = cursor.getString(COLUMN_LASTUPDATE);
        conversation.TargetImage = cursor.getString(COLUMN_IMAGE);
        conversation.ShopID = cursor.getString(COLUMN_SHOP);
        conversation.UserID = cursor.getString(COLUMN_USER);
        conversation.status = cursor.getString(COLUMN_STATUS);
        // The stored milliseconds become a Date again, so a value written by Insert from
        // getTime(), such as 1000, reads back as new Date(1000).
        long last = cursor.getLong(COLUMN_LAST);
        conversation.lastUpdateTime = new Date(last);
        return conversation;
    }

    //获得 Conversation
    public Conversation Get(int id) {
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        // Looks up by the local autoincrement id rather than apiid; the int is sent as text and
        // compared against the INTEGER PRIMARY KEY, so at most one row matches.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_ID + "=?", new
                String[]{"" + id}, null, null, null);
        Conversation conversation = null;
        if (cursor.moveToFirst()) conversation = cursorToModel(cursor);
        cursor.close();
        db.close();
        return conversation;
    }

    //获得 Conversation
    public Conversation Get(String apiID) {
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        // Only the first row with this apiid is returned, null when none.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new
                String[]{"" + apiID}, null, null, null);
        Conversation conversation = null;
        if (cursor.moveToFirst()) conversation = cursorToModel(cursor);
        cursor.close();
        db.close();
        return conversation;
    }

    //获取 Conversation with newDB
    public Conversation NewGet(SQLiteDatabase db, String apiId) {
        // Uses the caller's open database and closes only the cursor; the caller keeps ownership
        // of db and must close it.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new
                String[]{"" + apiId}, null, null, null);
        Conversation conversation = null;
        if (cursor.moveToFirst()) conversation = cursorToModel(cursor);
        cursor.close();
        return conversation;
    }

    public Conversation getByHref(String href) {
        // A null href returns null without opening the database.
        if (href == null) return null;
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new
                String[]{"" + href}, null, null, null);
        Conversation conversation = null;
        if (cursor.moveToFirst()) conversation = cursorToModel(cursor);
        cursor.close();
        db.close();
        return conversation;
    }

    //获取所有 Conversations，按最后更新时间倒序
    public ArrayList<Conversation> GetAll() {
        ArrayList<Conversation> allConversation = new ArrayList<Conversation>();
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        // Sorting on last DESC puts the newest conversation first: rows with last 2000 and 1000
        // come back as 2000, then 1000.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                KEY_LAST + " DESC");
        Conversation conversation;
        if (cursor.moveToFirst()) {
            do {
                conversation = cursorToModel(cursor);
                allConversation.add(conversation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allConversation;
    }

    //将一个会话插入到数据库中
    public void Insert(Conversation conversation) {
        Log.i(TAG, "DB Insert: " + conversation.href);
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, conversation.ApiID);
        values.put(KEY_HREF, conversation.href);
        values.put(KEY_TARGET, conversation.Target);
        values.put(KEY_LASTUPDATE, conversation.lastUpdate);
        // lastUpdateTime must be non-null because getTime() is called on it; its milliseconds fill
        // the last column.
        values.put(KEY_LAST, conversation.lastUpdateTime.getTime());
        values.put(KEY_IMAGE, conversation.TargetImage);
        values.put(KEY_SHOPID, conversation.ShopID);
        values.put(KEY_USERID, conversation.UserID);
        values.put(KEY_STATUS, conversation.status);
        // insert returns the new row id, or -1 on failure, stored into conversation.ID as an int.
        conversation.ID = (int) db.insert(TABLE_NAME, null, values);
        db.close();
    }

    //将所有会话插入数据库
    public void InsertList(List<Conversation> conversationList) {
        Log.i(TAG, "DB Insert: ConversationList");
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // All inserts share one transaction and commit together; setTransactionSuccessful must run
        // before endTransaction, or endTransaction rolls every insert back.
        db.beginTransaction();
        ContentValues values ;
        for (Conversation conversation : conversationList) {
            // A fresh ContentValues for each item keeps one conversation's values from carrying
            // into the next.
            values = new ContentValues();
            values.put(KEY_APIID, conversation.ApiID);
            values.put(KEY_HREF, conversation.href);
            values.put(KEY_TARGET, conversation.Target);
            values.put(KEY_LASTUPDATE, conversation.lastUpdate);
            values.put(KEY_LAST, conversation.lastUpdateTime.getTime());
            values.put(KEY_IMAGE, conversation.TargetImage);
            values.put(KEY_SHOPID, conversation.ShopID);
            values.put(KEY_USERID, conversation.UserID);
            values.put(KEY_STATUS, conversation.status);
            // Each generated id is written back onto its list element, or -1 for a row that
            // failed.
            conversation.ID = (int) db.insert(TABLE_NAME, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    //更新会话到数据库
    public int update(Conversation conversation) {
        Log.i(TAG, "DB Update: " + conversation.href);
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();

        // apiid and href are not written, so an update never changes a row's identity; the row is
        // found by href below.
        values.put(KEY_TARGET, conversation.Target);
        values.put(KEY_LASTUPDATE, conversation.lastUpdate);
        values.put(KEY_LAST, conversation.lastUpdateTime.getTime());
        values.put(KEY_IMAGE, conversation.TargetImage);
        values.put(KEY_SHOPID, conversation.ShopID);
        values.put(KEY_USERID, conversation.UserID);
        values.put(KEY_STATUS, conversation.status);
        // Returns the count of rows whose href matches, 0 when the conversation is not stored.
        int affect = db.update(TABLE_NAME, values, KEY_HREF + "=?", new
                String[]{"" + conversation.href});
        db.close();
        return affect;
    }

    //更新所有会话到数据库
    public void UpdateList(List<Conversation> conversationList) {
        Log.i(TAG, "DB Update: ConversationList");
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // One transaction for the whole list; a href with no matching row changes nothing and the
        // loop continues.
        db.beginTransaction();
        ContentValues values;
        for (Conversation conversation : conversationList) {
            values = new ContentValues();

            values.put(KEY_TARGET, conversation.Target);
            values.put(KEY_LASTUPDATE, conversation.lastUpdate);
            values.put(KEY_LAST, conversation.lastUpdateTime.getTime());
            values.put(KEY_IMAGE, conversation.TargetImage);
            values.put(KEY_SHOPID, conversation.ShopID);
            values.put(KEY_USERID, conversation.UserID);
            values.put(KEY_STATUS, conversation.status);
            db.update(TABLE_NAME, values, KEY_HREF + "=?", new
                    String[]{"" + conversation.href});
        }
        // Marking success before endTransaction commits all updates at once; without it they would
        // all be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    //删除数据库中 id 的 Conversation
    public void Delete(int id) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // Deletes by local row id; since id is the primary key, at most one row is removed.
        db.delete(TABLE_NAME, KEY_ID + "=?", new String[]{"" + id});
        db.close();
    }

    //删除数据库中 ApiId 的 Conversation
    public void Delete(String apiID) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // Deletes every row sharing this apiid.
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiID});
        db.close();
    }

}
