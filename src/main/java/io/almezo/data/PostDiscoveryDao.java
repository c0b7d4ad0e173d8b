/*
 * Stores and reads records of a post seen at a landmark in the SQLite table postDiscoveries. Each
 * row holds text IDs for post, category and landmark, plus the time in epoch milliseconds. Each
 * method builds its own DbHelper, opens the database, runs one query or change and closes it
 * again, so no connection outlives a call. Reads go through cursorToModel, which depends on the
 * column order fixed by CREATION_SQL. Insert writes the new row ID back onto the object it was
 * given, and lookups by landmark return the newest records first.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.PostDiscovery;

import java.util.ArrayList;
import java.util.Date;

public class PostDiscoveryDao {

    private static final String TABLE_NAME = "postDiscoveries";
    private static final String KEY_ID = "id";
    private static final String KEY_POST = "post";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_TIME = "time";
    public static final String TAG = "PostDiscoveryDAO";
    /**
     * Columns are declared in the order the COLUMN_ indexes below assume. Queries select every
     * column by passing a null projection, so adding or moving a column here means renumbering
     * those indexes.
     */
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" +
            // id
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            // post id
            KEY_POST + " TEXT," +
            // category id
            KEY_CATEGORY + " TEXT," +
            // landmark id
            KEY_LANDMARK + " TEXT," +
            // time
            KEY_TIME + " INTEGER" +
            ")";
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_POST = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_LANDMARK = 3;
    private static final int COLUMN_TIME = 4;
    private Context mContext;

    public PostDiscoveryDao(Context context) {
        mContext = context;
    }

    /**
     * Reads the current row by position, so the cursor must sit on a row of a full-column query of
     * this table. The stored long is milliseconds since the epoch, the same value Insert and
     * update take from Date.getTime().
     */
    public PostDiscovery cursorToModel(Cursor cursor) {
        PostDiscovery newPostDiscovery = new PostDiscovery();
        newPostDiscovery.ID = cursor.getInt(COLUMN_ID);
        newPostDiscovery.PostID = cursor.getString(COLUMN_POST);
        newPostDiscovery.CategoryID = cursor.getString(COLUMN_CATEGORY);
        newPostDiscovery.LandmarkID = cursor.getString(COLUMN_LANDMARK);
        newPostDiscovery.time = new Date(cursor.getLong(COLUMN_TIME));

        return newPostDiscovery;
    }

    public PostDiscovery Get(String landmarkID, String postID) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both IDs are bound as parameters. Prefixing with "" turns a null ID into the text
        // "null", which matches only rows holding that text. Only the first matching row is
        // returned, and null when none match.
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=? AND " + KEY_POST + "=?",
                new String[]{"" + landmarkID, "" + postID}, null, null, null);
        PostDiscovery postDiscovery = null;
        if (cursor.moveToFirst()){
            postDiscovery = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return postDiscovery;
    }

    public void DeleteAll(String landmarkID){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every discovery of the given landmark and no other rows.
        db.delete(
                TABLE_NAME,
                KEY_LANDMARK + "=?",
                new String[]{landmarkID});
        db.close();
    }

    public ArrayList<PostDiscovery> GetAll(String landmarkID){
        ArrayList<PostDiscovery> postDiscoveries = new ArrayList<PostDiscovery>();
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordered by time descending, so the most recent discovery comes first. When nothing
        // matches, an empty list is returned, never null.
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=?",
                new String[]{"" + landmarkID}, null, null, KEY_TIME + " DESC");
        if (cursor.moveToFirst()){
            do{
                PostDiscovery postDiscovery = cursorToModel(cursor);
                postDiscoveries.add(postDiscovery);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return postDiscoveries;
    }

    public ArrayList<PostDiscovery> GetWithLimit(String landmarkID, int limit){
        ArrayList<PostDiscovery> postDiscoveries = new ArrayList<PostDiscovery>();
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                KEY_LANDMARK + "=?",
                new String[]{"" + landmarkID}, null, null, KEY_TIME + " DESC");
        // The first row is added before the limit is checked, and moveToNext runs before the size
        // test. With limit 2 and five rows: add row 1 (size 1), 1 < 2 so add row 2 (size 2), then
        // 2 < 2 fails and the loop ends with two rows. A limit of zero or less still yields one
        // row when any row matches.
        if (cursor.moveToFirst()){
            do{
                PostDiscovery postDiscovery = cursorToModel(cursor);
                postDiscoveries.add(postDiscovery);
            } while (cursor.moveToNext() && postDiscoveries.size() < limit);
        }
        cursor.close();
        db.close();
        return postDiscoveries;
    }

    public void Insert(PostDiscovery postDiscovery) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The id column is left out so SQLite assigns it. time must be non-null, because getTime()
        // is called on it.
        ContentValues values = new ContentValues();
        values.put(KEY_POST, postDiscovery.PostID);
        values.put(KEY_CATEGORY, postDiscovery.CategoryID);
        values.put(KEY_LANDMARK, postDiscovery.LandmarkID);
        values.put(KEY_TIME, postDiscovery.time.getTime());

        // insert returns the new row ID, or -1 when it fails, and that value is stored on the
        // object either way.
        int newID = (int) db.insert(TABLE_NAME, null, values);
        postDiscovery.ID = newID;

        db.close();
    }

    /**
     * Rows are matched by landmark and post. Every row for that pair is overwritten, and its
     * category and time are set to this object's values. Returns the number of rows
     * changed.
     */
    public int update(PostDiscovery postDiscovery) {
        Log.i(TAG, "Update: Landmark " + postDiscovery.LandmarkID + ", Post: " + postDiscovery.PostID);
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_POST, postDiscovery.PostID);
        values.put(KEY_CATEGORY, postDiscovery.CategoryID);
        values.put(KEY_LANDMARK, postDiscovery.LandmarkID);
        values.put(KEY_TIME, postDiscovery.time.getTime());

        int rows = db.update(TABLE_NAME, values, KEY_LANDMARK + "=? AND " + KEY_POST + "=?",
                new String[]{"" + postDiscovery.LandmarkID, "" + postDiscovery.PostID});

        db.close();
        return rows;
    }

    public void Delete(PostDiscovery postDiscovery) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Matched by post ID alone, so rows for that post are removed under every landmark, not
        // only under this object's landmark.
        db.delete(
                TABLE_NAME,
                KEY_POST + "=?",
                new String[]{"" + postDiscovery.PostID});

        db.close();
    }
}
