/*
 * Stores Post rows in the SQLite "posts" table and reads them back singly or per shop. Each method
 * opens its own DbHelper connection for one operation and closes it, and cursorToModel turns a row
 * into a Post for every reader. Lookups and Delete key on apiid while update keys on href, so a
 * post must keep the same href to be updated in place.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Post;
import io.almezo.models.PostList;

import java.util.Date;

public class PostDao {
    public static final String TAG = "PostDAO";

    private static final String KEY_ID = "id";
    private static final int COLUMN_ID = 0;

    private static final String KEY_APIID = "apiid";
    private static final int COLUMN_APIID = 1;

    private static final String KEY_HREF = "href";
    private static final int COLUMN_HREF = 2;

    private static final String KEY_CONTENT = "content";
    private static final int COLUMN_CONTENT = 3;

    private static final String KEY_STATUS = "status";
    private static final int COLUMN_STATUS = 4;

    private static final String KEY_TIME = "time";
    private static final int COLUMN_TIME = 5;

    private static final String KEY_IMAGE = "image";
    private static final int COLUMN_IMAGE = 6;

    private static final String KEY_READ = "reads";
    private static final int COLUMN_READ = 7;

    private static final String KEY_LIKE = "likes";
    private static final int COLUMN_LIKE = 8;

    private static final String KEY_ISLIKE = "isLike";
    private static final int COLUMN_ISLIKE = 9;

    private static final String KEY_SHOP = "shop";
    /**
     * Indices follow the column order of CREATION_SQL: status and image hold positions 4 and 6,
     * although no method here reads or writes them.
     */
    private static final int COLUMN_SHOP = 10;

    private static final String TABLE_NAME = "posts";

    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_APIID + " TEXT," + KEY_HREF + " TEXT," + KEY_CONTENT + " TEXT," + KEY_STATUS + " TEXT," + KEY_TIME + " INTEGER," + KEY_IMAGE + " TEXT," + KEY_READ + " INTEGER," + KEY_LIKE + " INTEGER," + KEY_ISLIKE + " INTEGER," + KEY_SHOP + " TEXT" + ")";

    private Context mContext;

    public PostDao(Context ctx) {
        mContext = ctx;
    }

    /**
     * Reads by position from a full-row cursor; isLike is true for any stored value above 0, and
     * creationTime is rebuilt from the stored milliseconds.
     */
    public Post cursorToModel(final Cursor c) {
        Post post = new Post();

        post.ID = c.getInt(COLUMN_ID);
        post.apiID = c.getString(COLUMN_APIID);
        post.href = c.getString(COLUMN_HREF);
        post.content = c.getString(COLUMN_CONTENT);
        post.creationTime = new Date(c.getLong(COLUMN_TIME));

        post.readCount = c.getInt(COLUMN_READ);
        post.likeCount = c.getInt(COLUMN_LIKE);
        post.isLike = c.getInt(COLUMN_ISLIKE) > 0;


        post.ShopID = c.getString(COLUMN_SHOP);

        return post;
    }

    /**
     * Returns the first post with this apiid or null; a null argument is sent as the text "null".
     */
    public Post Get(String apiID) {
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + apiID}, null, null, null);
        Post post = null;
        if (c.moveToFirst()) {
            post = cursorToModel(c);
        }
        c.close();
        db.close();
        return post;
    }

    /**
     * Collects every post whose shop column equals ShopID into a PostList, in no set order since
     * no ORDER BY is given; the list is empty when none match.
     */
    public PostList GetAll(String ShopID) {
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, KEY_SHOP + "=?", new String[]{"" + ShopID}, null, null, null);

        PostList list = new PostList();
        if (c.moveToFirst()) {
            do {
                Post post = cursorToModel(c);
                list.items.add(post);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Same lookup keyed on href, returning null at once for a null href.
     */
    public Post getByHref(String href) {
        if (href == null) return null;
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{"" + href}, null, null, null);
        Post post = null;
        if (c.moveToFirst()) {
            post = cursorToModel(c);
        }
        c.close();
        db.close();
        return post;
    }

    /**
     * creationTime must not be null. isLike goes in as a Boolean, which Android binds as 1 or 0 to
     * match the > 0 test in cursorToModel. The new row id, or -1 on failure, is stored in post.ID.
     */
    public void Insert(Post post) {
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(KEY_APIID, post.apiID);
        cv.put(KEY_HREF, post.href);
        cv.put(KEY_CONTENT, post.content);
        cv.put(KEY_READ, post.readCount);
        cv.put(KEY_LIKE, post.likeCount);
        cv.put(KEY_ISLIKE, post.isLike);
        cv.put(KEY_TIME, post.creationTime.getTime());
        cv.put(KEY_SHOP, post.ShopID);

        long id = db.insert(TABLE_NAME, null, cv);
        post.ID = (int) id;
        db.close();
    }

    /**
     * Rewrites the row matched by href and returns the number of rows changed, so a post whose
     * href has changed matches nothing and gives 0.
     */
    public int update(Post post) {
        Log.i(TAG, "Update: ID: " + post.apiID + ", Href: " + post.href);
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, post.apiID);
        cv.put(KEY_HREF, post.href);
        cv.put(KEY_CONTENT, post.content);

        cv.put(KEY_READ, post.readCount);
        cv.put(KEY_LIKE, post.likeCount);
        cv.put(KEY_ISLIKE, post.isLike);
        cv.put(KEY_TIME, post.creationTime.getTime());
        cv.put(KEY_SHOP, post.ShopID);
        int count = db.update(TABLE_NAME, cv, KEY_HREF + "=?", new String[]{"" + post.href});
        db.close();
        return count;
    }

    /**
     * Removes every row with this apiid.
     */
    public void Delete(String apiID) {
        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiID});
        db.close();
    }

}
