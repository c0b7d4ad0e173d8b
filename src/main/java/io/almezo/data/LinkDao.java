/*
 * Stores and looks up Link records in the SQLite "links" table, one row per link. Each public
 * method builds its own DbHelper, opens the database, runs one query or write and closes the
 * connection before returning, so calls hold no connection between them and need no set-up order.
 * Rows are matched by apiid, except in getByHref, and cursorToModel turns the current cursor row
 * into a Link for both readers.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Link;

public class LinkDao {
    public static final String TAG = "LinkDao";

    private static final String KEY_ID = "id";
    /**
     * Each COLUMN_ index is the position of its key in CREATION_SQL; cursorToModel reads by these
     * positions, so adding or reordering a column in the table text means renumbering every index
     * after it.
     */
    private static final int COLUMN_ID = 0;

    private static final String KEY_APIID = "apiid";
    private static final int COLUMN_APIID = 1;

    private static final String KEY_HREF = "href";
    private static final int COLUMN_HREF = 2;

    private static final String KEY_URL = "url";
    private static final int COLUMN_URL = 3;

    private static final String KEY_TITLE = "title";
    private static final int COLUMN_TITLE = 4;

    private static final String KEY_BRIEF = "brief";
    private static final int COLUMN_BRIEF = 5;

    private static final String KEY_ASSET = "asset";
    private static final int COLUMN_ASSET = 6;

    private static final String TABLE_NAME = "links";

    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_APIID + " TEXT," +
            KEY_HREF + " TEXT," +
            KEY_URL + " TEXT," +
            KEY_TITLE + " TEXT," +
            KEY_BRIEF + " TEXT," +
            KEY_ASSET + " TEXT" +
            ")";

    private Context mContext;

    public LinkDao(Context ctx) {
        mContext = ctx;
    }

    /**
     * Reads by position, so the cursor must carry every column in table order, as the null
     * projection in Get and getByHref gives; it neither moves nor closes the cursor.
     */
    public Link cursorToModel(final Cursor c) {
        Link link = new Link();
        link.ID = c.getInt(COLUMN_ID);
        link.apiID = c.getString(COLUMN_APIID);
        link.href = c.getString(COLUMN_HREF);
        link.contentUrl = c.getString(COLUMN_URL);
        link.title = c.getString(COLUMN_TITLE);
        link.brief = c.getString(COLUMN_BRIEF);
        link.AssetID = c.getString(COLUMN_ASSET);
        return link;
    }

    /**
     * Returns the first row whose apiid equals the argument, or null when nothing matches or apiID
     * is null; with no ORDER BY, which of several equal rows comes back is up to SQLite.
     */
    public Link Get(String apiID) {

        if (apiID == null) return null;

        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", new String[]{"" + apiID}, null, null, null);

        Link link = null;

        if (c.moveToFirst()) {

            link = cursorToModel(c);
        }

        c.close();
        db.close();

        return link;
    }

    /**
     * Works as Get but matches on the href column.
     */
    public Link getByHref(String href) {

        if (href == null) return null;

        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, KEY_HREF + "=?", new String[]{"" + href}, null, null, null);

        Link link = null;

        if (c.moveToFirst()) {

            link = cursorToModel(c);
        }

        c.close();
        db.close();

        return link;
    }

    /**
     * Writes every field but ID, then stores the new row id in link.ID; SQLiteDatabase.insert
     * returns -1 on failure, so the link then carries ID -1. A second row with the same apiid is
     * not prevented.
     */
    public void Insert(Link link) {

        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, link.apiID);
        cv.put(KEY_HREF, link.href);
        cv.put(KEY_URL, link.contentUrl);
        cv.put(KEY_TITLE, link.title);
        cv.put(KEY_BRIEF, link.brief);
        cv.put(KEY_ASSET, link.AssetID);

        long id = db.insert(TABLE_NAME, null, cv);

        link.ID = (int) id;
        db.close();
    }

    /**
     * Overwrites all text columns of the rows whose apiid equals link.apiID and returns how many
     * changed, 0 when none match.
     */
    public int update(Link link) {
        Log.i(TAG, "Update: ID: " + link.apiID + ", Href: " + link.href);

        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put(KEY_APIID, link.apiID);
        cv.put(KEY_HREF, link.href);
        cv.put(KEY_URL, link.contentUrl);
        cv.put(KEY_TITLE, link.title);
        cv.put(KEY_BRIEF, link.brief);
        cv.put(KEY_ASSET, link.AssetID);

        int count = db.update(TABLE_NAME, cv, KEY_APIID + "=?", new String[]{"" + link.apiID});

        db.close();

        return count;
    }

    /**
     * Deletes every row with that apiid; joining the argument to "" turns a null apiID into the
     * text "null", which only matches rows holding that text.
     */
    public void Delete(String apiID) {

        DbHelper _db = new DbHelper(mContext);
        SQLiteDatabase db = _db.getWritableDatabase();

        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiID});
        db.close();
    }

}
