/*
 * Persists chat Message rows in the SQLite "messages" table and answers the reads a conversation
 * needs: single lookups, time-ordered pages, the latest message and counts of unread messages.
 * Most methods open a fresh DbHelper, do one query or write and close the database. The exceptions
 * are the NewgetUnreadCount overload that takes an already open SQLiteDatabase and leaves it open,
 * and the list methods, which share one connection across all items, with InsertList and
 * UpdateList also sharing one transaction. CursorToModel is the row-to-object mapping behind every
 * method that returns messages, and getUnreadCountAsync runs the count on an AsyncTask and hands
 * the result to an AsyncDbListener.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import io.almezo.models.Conversation;
import io.almezo.models.Message;
import io.almezo.utils.AsyncDbListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageDao {
    public static final String TAG = "MessageDao";

    private static final String KEY_ID = "id";
    private static final int COLUMN_ID = 0;

    private static final String KEY_APIID = "apiId";
    private static final int COLUMN_APIID = 1;

    private static final String KEY_HREF = "href";
    private static final int COLUMN_HREF = 2;

    private static final String KEY_CONVERSATIONID = "convId";
    private static final int COLUMN_CONVERSATIONID = 3;

    private static final String KEY_USER = "user";
    private static final int COLUMN_USER = 4;

    private static final String KEY_TIME = "creationTime";
    /**
     * COLUMN_ values follow the column order in CREATION_SQL, not the order of these declarations:
     * creationTime is the eighth column, after type and content, so its index is 7 while type and
     * content are 5 and 6.
     */
    private static final int COLUMN_TIME = 7;

    private static final String KEY_TYPE = "type";
    private static final int COLUMN_TYPE = 5;

    private static final String KEY_CONTENT = "content";
    private static final int COLUMN_CONTENT = 6;

    private static final String KEY_ISCONFIRMED = "confirmed";
    private static final int COLUMN_ISCONFIRMED = 8;

    private static final String KEY_ISFROMUSER = "isFromUser";
    private static final int COLUMN_ISFROMUSER = 9;

    private static final String KEY_REMOTEURL = "remoteUrl";
    private static final int COLUMN_REMOTEURL = 10;

    private static final String KEY_LOCAL = "localPath";
    private static final int COLUMN_LOCAL = 11;

    private static final String KEY_STATUS = "status";
    private static final int COLUMN_STATUS = 12;

    private static final String KEY_USERID = "userId";
    private static final int COLUMN_USERID = 13;

    private static final String KEY_USERIMAGE = "userImage";
    private static final int COLUMN_USERIMAGE = 14;

    private static final String KEY_ASSET = "asset";
    private static final int COLUMN_ASSET = 15;

    private static final String KEY_PRICE = "price";
    private static final int COLUMN_PRICE = 16;

    private static final String TABLE_NAME = "messages";

    /**
     * Times are stored as Date.getTime() milliseconds in an INTEGER column and the two flags as 0
     * or 1, which is what the time range queries and the "1"/"0" flag arguments compare against.
     */
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_APIID + " TEXT," +
            KEY_HREF + " TEXT," +
            KEY_CONVERSATIONID + " TEXT," +
            KEY_USER + " TEXT," +
            KEY_TYPE + " TEXT," +
            KEY_CONTENT + " TEXT," +
            KEY_TIME + " INTEGER," +
            KEY_ISCONFIRMED + " INTEGER," +
            KEY_ISFROMUSER + " INTEGER," +
            KEY_REMOTEURL + " TEXT," +
            KEY_LOCAL + " TEXT," +
            KEY_STATUS + " TEXT," +
            KEY_USERID + " TEXT," +
            KEY_USERIMAGE + " TEXT," +
            KEY_ASSET + " TEXT," +
            KEY_PRICE + " DOUBLE" + ")";

    private static HashMap<String, Integer> columns;
    private Context context;

    public MessageDao(Context ctx) {
        this.context = ctx;
    }

    /**
     * Maps the current row by position; the user, userId and userImage columns are not read into
     * the Message here. Both flags become true for any stored value above 0, and a NULL time reads
     * as 0 and so gives new Date(0).
     */
    public Message CursorToModel(Cursor c) {
        Message message = new Message();
        message.ID = c.getInt(COLUMN_ID);
        message.apiID = c.getString(COLUMN_APIID);
        message.href = c.getString(COLUMN_HREF);
        message.ConversationID = c.getString(COLUMN_CONVERSATIONID);
        message.messageType = c.getString(COLUMN_TYPE);
        message.content = c.getString(COLUMN_CONTENT);
        message.Confirmed = c.getInt(COLUMN_ISCONFIRMED) > 0;
        message.isFromUser = c.getInt(COLUMN_ISFROMUSER) > 0;
        message.remoteAssetUrl = c.getString(COLUMN_REMOTEURL);
        message.localAssetPath = c.getString(COLUMN_LOCAL);
        message.messageStatus = c.getString(COLUMN_STATUS);
        message.AssetID = c.getString(COLUMN_ASSET);
        long time = c.getLong(COLUMN_TIME);
        message.time = new Date(time);
        message.price = c.getDouble(COLUMN_PRICE);
        return message;
    }

    /**
     * Returns the first row with this apiId or null; unlike getByHref there is no null guard, so a
     * null argument is sent as the text "null".
     */
    public Message Get(String apiID) {

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + apiID}, null, null, null);

        Message message = null;

        if (c.moveToFirst()) {

            message = CursorToModel(c);
        }

        c.close();
        db.close();

        return message;
    }

    public Message getByHref(String href) {

        if (href == null) return null;

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{"" + href}, null, null, null);

        Message message = null;

        if (c.moveToFirst()) {

            message = CursorToModel(c);
        }

        c.close();
        db.close();

        return message;
    }

    /**
     * Counts, off the main thread, the messages of one conversation whose direction flag matches
     * isfromuser and whose status is "Sent" or "Received"; AsyncTask runs onPostExecute on the
     * main thread, which passes the number to the listener. A null href returns at once and the
     * listener is never called.
     */
    public void getUnreadCountAsync(String conversationHref, boolean isfromuser, AsyncDbListener<Integer> listener) {
        if (conversationHref == null) return;

      // Final so the anonymous AsyncTask can capture it; the four values must stay in the order of
      // the four ? placeholders in the selection.
      final  String[] selectionArgs = {"" + conversationHref, (isfromuser ? "1" : "0"), "Sent", "Received"};

        AsyncTask task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                DbHelper _db = new DbHelper(context);
                SQLiteDatabase db = _db.getReadableDatabase();

                // The count(0) projection makes the query return a single row holding the number
                // of matches, so the KEY_TIME ordering has no effect on the result.
                Cursor c = db.query(TABLE_NAME, new String[]{"count(0)"}, KEY_CONVERSATIONID + "=? AND " + KEY_ISFROMUSER + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)",
                        selectionArgs, null, null, KEY_TIME);

                int unreadCount = 0;

                if (c.moveToFirst()) {
                    unreadCount = c.getInt(0);
                }

                c.close();
                db.close();

                return unreadCount;
            }

            @Override
            protected void onPostExecute(Integer res) {
                super.onPostExecute(res);
                listener.onPostExecute(res);
            }
        };

        task.execute();
    }

    /**
     * Blocking form of the same count, returning 0 for a null href or when the query yields no
     * row. Example: a conversation with three rows whose isFromUser is 0 and whose statuses are
     * "Sent", "Received" and another value gives 2 when called with false.
     */
    public int getUnreadCount(String conversationHref, boolean isFromUser) {
        if (conversationHref == null) return 0;

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        String[] selectionArgs = {"" + conversationHref, (isFromUser ? "1" : "0"), "Sent", "Received"};

        Cursor c = db.query(TABLE_NAME, new String[]{"count(0)"}, KEY_CONVERSATIONID + "=? AND " + KEY_ISFROMUSER + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)",
                selectionArgs, null, null, KEY_TIME);

        int unreadCount = 0;

        if (c.moveToFirst()) {
            unreadCount = c.getInt(0);
        }

        c.close();
        db.close();

        return unreadCount;
    }

    /**
     * Same count on a database the caller has already opened; the cursor is closed here but db is
     * not, so the caller owns the connection and can run many counts on it.
     */
    public int NewgetUnreadCount(SQLiteDatabase db, String conversationHref, boolean isFromUser) {
        if (conversationHref == null) return 0;

        String[] selectionArgs = {"" + conversationHref, (isFromUser ? "1" : "0"), "Sent", "Received"};

        Cursor c = db.query(TABLE_NAME, new String[]{"count(0)"}, KEY_CONVERSATIONID + "=? AND " + KEY_ISFROMUSER + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)",
                selectionArgs, null, null, KEY_TIME);

        int unreadCount = 0;

        if (c.moveToFirst()) {
            unreadCount = c.getInt(0);
        }

        c.close();

        return unreadCount;
    }

    /**
     * Fills UnreadCount on freshList from parallel lists, where index i of conversationList and
     * userList describes freshList.get(i). userList and freshList must be at least as long as
     * conversationList, and userList must hold no null because each entry is unboxed. One
     * connection serves the whole loop and is closed after it; the same freshList object comes
     * back with its entries changed.
     */
    public ArrayList<Conversation> NewgetUnreadCount(List<String> conversationList, List<Boolean> userList, ArrayList<Conversation> freshList) {
        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();
        for (int i = 0; i < conversationList.size(); i++) {
            String conversationHref = conversationList.get(i);
            boolean isFromUser = userList.get(i);
            Conversation conv = freshList.get(i);

        // A null href gives a count of 0 without a query, as in the single-item overloads.
        if (conversationHref == null) {
            conv.UnreadCount = 0;
            continue;
        }

        String[] selectionArgs = {"" + conversationHref, (isFromUser ? "1" : "0"), "Sent", "Received"};

        Cursor c = db.query(TABLE_NAME, new String[]{"count(0)"}, KEY_CONVERSATIONID + "=? AND " + KEY_ISFROMUSER + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)",
                selectionArgs, null, null, KEY_TIME);

        int unreadCount = 0;

        if (c.moveToFirst()) {
            unreadCount = c.getInt(0);
        }
            conv.UnreadCount = unreadCount;
            // Each cursor is closed inside the loop so only one is open at a time on the shared
            // connection.
            c.close();
        }
        db.close();
        return freshList;
    }

    /**
     * Returns the conversation's messages at or after time, oldest first, at most limit rows; a
     * limit of 0 or less sends no LIMIT. Example: rows at 100, 200 and 300 ms with time 200 and
     * limit 1 return only the 200 row. time must not be null.
     */
    public ArrayList<Message> getMessagesLaterThan(String conversationApiId, Date time, int limit) {

        ArrayList<Message> messages = new ArrayList<>();

        if (conversationApiId == null) return messages;

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null,
                KEY_CONVERSATIONID + "=? AND " + KEY_TIME + ">=?",
                new String[]{conversationApiId, String.valueOf(time.getTime())},
                null, null,
                KEY_TIME, limit > 0 ? String.valueOf(limit) : null);

        if (c.moveToFirst()) {
            do {
                messages.add(CursorToModel(c));
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return messages;
    }

    /**
     * The strict "<" leaves out a row at exactly time, so paging back from a shown message does
     * not return it again. Sorting newest first before the limit picks the rows nearest to time:
     * rows at 100, 200 and 300 with time 300 and limit 1 return the 200 row, and the list comes
     * back newest first.
     */
    public ArrayList<Message> getMessagesEarlierThan(String conversationApiId, Date time, int limit) {

        ArrayList<Message> messages = new ArrayList<>();

        if (conversationApiId == null) return messages;

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null,
                KEY_CONVERSATIONID + "=? AND " + KEY_TIME + "<?",
                new String[]{conversationApiId, String.valueOf(time.getTime())},
                null, null,
                KEY_TIME + " DESC", limit > 0 ? String.valueOf(limit) : null);

        if (c.moveToFirst()) {
            do {
                messages.add(CursorToModel(c));
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return messages;
    }

    /**
     * Returns the newest limit messages of the conversation, newest first; a limit of 0 or less
     * returns all of them.
     */
    public ArrayList<Message> getMessages(String conversationApiId, int limit) {

        ArrayList<Message> messages = new ArrayList<>();

        if (conversationApiId == null) return messages;

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null,
                KEY_CONVERSATIONID + "=?",
                new String[]{conversationApiId},
                null, null,
                KEY_TIME + " DESC",
                limit > 0 ? String.valueOf(limit) : null);

        if (c.moveToFirst()) {
            do {
                messages.add(CursorToModel(c));
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return messages;
    }

    /**
     * Every message of the conversation, oldest first, with no limit and no null guard.
     */
    public ArrayList<Message> GetAllByConversationID(String conversationID) {
        ArrayList<Message> messages = new ArrayList<>();

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_CONVERSATIONID + "=?", new String[]{"" + conversationID}, null, null, KEY_TIME);

        if (c.moveToFirst()) {
            do {
                Message message = CursorToModel(c);
                messages.add(message);
            } while (c.moveToNext());
        }

        c.close();
        db.close();

        return messages;
    }

    /**
     * Sorts the conversation newest first and maps only the first row, or returns null when it has
     * no messages.
     */
    public Message GetLatestByConversationID(String conversationID) {

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_CONVERSATIONID + "=?", new String[]{"" + conversationID}, null, null, KEY_TIME + " DESC");


        Message message = null;

        if (c.moveToFirst()) {
            message = CursorToModel(c);
        }

        c.close();
        db.close();

        return message;
    }

    /**
     * message.time must not be null. Writes every column except id and the user fields, then puts
     * the new row id into message.ID, which is -1 when SQLiteDatabase.insert fails.
     */
    public void Insert(Message message) {
        Log.i(TAG, "DB Insert: " + message.href);

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, message.apiID);
        cv.put(KEY_HREF, message.href);

        cv.put(KEY_CONVERSATIONID, message.ConversationID);
        cv.put(KEY_TYPE, message.messageType);
        cv.put(KEY_CONTENT, message.content);
        cv.put(KEY_TIME, message.time.getTime());
        cv.put(KEY_ISCONFIRMED, message.Confirmed ? 1 : 0);
        cv.put(KEY_ISFROMUSER, message.isFromUser ? 1 : 0);
        cv.put(KEY_REMOTEURL, message.remoteAssetUrl);
        cv.put(KEY_LOCAL, message.localAssetPath);
        cv.put(KEY_STATUS, message.messageStatus);
        cv.put(KEY_ASSET, message.AssetID);
        cv.put(KEY_PRICE, message.price);

        long id = db.insert(TABLE_NAME, null, cv);

        message.ID = (int) id;
        db.close();
    }

    /**
     * Runs all inserts in one transaction on one connection, so they commit together rather than
     * one commit per row. Each message gets its new row id; because insert reports a failed row as
     * -1 instead of throwing, the other rows still commit.
     */
    public void InsertList(List<Message> items) {
        Log.i(TAG, "DB Insert: MessageList");

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getWritableDatabase();
        db.beginTransaction();
        for (Message message : items) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_APIID, message.apiID);
            cv.put(KEY_HREF, message.href);
            cv.put(KEY_CONVERSATIONID, message.ConversationID);
            cv.put(KEY_TYPE, message.messageType);
            cv.put(KEY_CONTENT, message.content);
            cv.put(KEY_TIME, message.time.getTime());
            cv.put(KEY_ISCONFIRMED, message.Confirmed ? 1 : 0);
            cv.put(KEY_ISFROMUSER, message.isFromUser ? 1 : 0);
            cv.put(KEY_REMOTEURL, message.remoteAssetUrl);
            cv.put(KEY_LOCAL, message.localAssetPath);
            cv.put(KEY_STATUS, message.messageStatus);
            cv.put(KEY_ASSET, message.AssetID);
            cv.put(KEY_PRICE, message.price);
            long id = db.insert(TABLE_NAME, null, cv);
            message.ID = (int) id;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Matches by local ID when it is above 0, else by apiID, and returns the number of rows
     * changed; with neither it changes nothing and returns 0. convId is not in the values, so an
     * update never moves a message to another conversation.
     */
    public int Update(Message message) {
        Log.i(TAG, "DB Update: " + message.href);

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, message.apiID);
        cv.put(KEY_HREF, message.href);

        cv.put(KEY_CONTENT, message.content);
        cv.put(KEY_TYPE, message.messageType);
        cv.put(KEY_ISCONFIRMED, message.Confirmed ? 1 : 0);
        cv.put(KEY_ISFROMUSER, message.isFromUser ? 1 : 0);

        cv.put(KEY_TIME, message.time.getTime());

        cv.put(KEY_REMOTEURL, message.remoteAssetUrl);
        cv.put(KEY_LOCAL, message.localAssetPath);
        cv.put(KEY_STATUS, message.messageStatus);
        cv.put(KEY_ASSET, message.AssetID);
        cv.put(KEY_PRICE, message.price);

        int count = 0;

        if (message.ID > 0) {
            count = db.update(TABLE_NAME, cv, KEY_ID + "=?", new String[]{"" + message.ID});
        } else if (message.apiID != null) {
            count = db.update(TABLE_NAME, cv, KEY_APIID + "=?", new String[]{"" + message.apiID});
        }

        db.close();

        return count;
    }

    /**
     * Applies the same ID-then-apiID match to each item inside one transaction; row counts are
     * discarded, so items that match no row change nothing and raise no error.
     */
    public void UpdateList(List<Message> items) {
        Log.i(TAG, "DB Update: MessageList");

        DbHelper _db = new DbHelper(context);
        SQLiteDatabase db = _db.getWritableDatabase();
        db.beginTransaction();

        for (Message message : items) {

            ContentValues cv = new ContentValues();
            cv.put(KEY_APIID, message.apiID);
            cv.put(KEY_HREF, message.href);

            cv.put(KEY_CONTENT, message.content);
            cv.put(KEY_TYPE, message.messageType);
            cv.put(KEY_ISCONFIRMED, message.Confirmed ? 1 : 0);
            cv.put(KEY_ISFROMUSER, message.isFromUser ? 1 : 0);

            cv.put(KEY_TIME, message.time.getTime());

            cv.put(KEY_REMOTEURL, message.remoteAssetUrl);
            cv.put(KEY_LOCAL, message.localAssetPath);
            cv.put(KEY_STATUS, message.messageStatus);
            cv.put(KEY_ASSET, message.AssetID);
            cv.put(KEY_PRICE, message.price);

            if (message.ID > 0) {
                db.update(TABLE_NAME, cv, KEY_ID + "=?", new String[]{"" + message.ID});
            } else if (message.apiID != null) {
                db.update(TABLE_NAME, cv, KEY_APIID + "=?", new String[]{"" + message.apiID});
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
