/*
 * Stores shelf records in the SQLite table "shelfs" and converts between its rows and Shelf
 * objects. Each method that reaches the database opens it through a new DbHelper built from the
 * stored Context and closes it before returning. Lookups by apiid or href take only the first
 * matching row and build it with cursorToModel, which depends on the column order fixed by
 * CREATION_SQL. Insert copies the generated row id onto the passed object, while update and Delete
 * locate rows by apiid.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Shelf;

import java.util.ArrayList;

public class ShelfDao {
    public static final String TAG = "ShelfDao";
    private static final String TABLE_NAME = "shelfs";
    /**
     * Table layout; only id is unique, so several rows may share an apiid or href. The column
     * order here is the order a query with all columns returns, which the COLUMN_ indexes below
     * rely on.
     */
    public static final String CREATION_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "apiid TEXT,"
            + "name TEXT,"
            + "href TEXT,"
            + "type TEXT,"
            + "shopid TEXT,"
            + "myOrder INTEGER"
            + ")";


    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_NAME = "name";
    private static final String KEY_HREF = "href";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SHOPID = "shopid";
    private static final String KEY_ORDER = "myOrder";

    /**
     * Zero-based positions of the columns as declared in CREATION_SQL; adding or moving a column
     * there means renumbering these, or cursorToModel reads the wrong fields.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_NAME = 2;
    private static final int COLUMN_HREF = 3;
    private static final int COLUMN_TYPE = 4;
    private static final int COLUMN_SHOPID = 5;
    private static final int COLUMN_ORDER = 6;

    /**
     * Kept only to build a DbHelper on each call.
     */
    private Context mContext;


    public ShelfDao(Context context) {
        mContext = context;
    }

    /**
     * Reads the row the cursor currently points at; the caller must have positioned it and stays
     * responsible for closing it.
     */
    public Shelf cursorToModel(Cursor c) {
        Shelf s = new Shelf();
        s.ID = c.getInt(COLUMN_ID);
        s.apiID = c.getString(COLUMN_APIID);
        s.name = c.getString(COLUMN_NAME);
        s.href = c.getString(COLUMN_HREF);
        s.type = c.getString(COLUMN_TYPE);
        s.ShopID = c.getString(COLUMN_SHOPID);
        s.order = c.getInt(COLUMN_ORDER);
        return s;
    }

    /**
     * Returns the first row whose apiid equals the argument, or null when the argument is null or
     * no row matches.
     */
    public Shelf Get(String apiId) {
        Shelf shelf = null;
        if (apiId == null) {
            return null;
        }

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] where_args = {"" + apiId};
        // Passing null for the columns selects all of them, giving the layout cursorToModel
        // expects.
        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", where_args, null, null, null);

        if (c.moveToFirst()) {
            shelf = cursorToModel(c);
        }
        c.close();
        db.close();
        return shelf;
    }

    /**
     * Same lookup as Get, keyed on href instead of apiid.
     */
    public Shelf getByHref(String href) {
        Shelf shelf = null;
        if (href == null) {
            return null;
        }
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where_args[] = {"" + href};
        Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", where_args, null, null, null);
        if (cursor.moveToFirst()) {
            shelf = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return shelf;
    }

    public void Insert(Shelf shelf) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, shelf.apiID);
        values.put(KEY_NAME, shelf.name);
        values.put(KEY_HREF, shelf.href);
        values.put(KEY_TYPE, shelf.type);
        values.put(KEY_SHOPID, shelf.ShopID);
        values.put(KEY_ORDER, shelf.order);
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written, so
        // shelf.ID becomes -1 in that case; the long is narrowed to int.
        int id = (int) db.insert(TABLE_NAME, null, values);
        shelf.ID = id;
        db.close();
    }

    public int update(Shelf shelf) {
        Log.i("ShelfDao", "Update: ID: " + shelf.apiID + ", Href: " + shelf.href);

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, shelf.apiID);
        values.put(KEY_NAME, shelf.name);
        values.put(KEY_HREF, shelf.href);
        values.put(KEY_TYPE, shelf.type);
        values.put(KEY_SHOPID, shelf.ShopID);
        values.put(KEY_ORDER, shelf.order);
        // Every row with the shelf's apiid is overwritten, apiid included; the result is the
        // number of rows changed, 0 when none match.
        int ret = db.update(TABLE_NAME, values, KEY_APIID + "=?", new String[]{"" + shelf.apiID});
        db.close();
        return ret;
    }

    public void Delete(String apiId) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes all rows with this apiid, not just the first.
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiId});
        db.close();
    }

    public ArrayList<Shelf> GetAllByShopID(String shopID) {
        ArrayList<Shelf> shelfs = new ArrayList<Shelf>();
        // A null shop id yields an empty list without opening the database.
        if (shopID == null) {
            return shelfs;
        }

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorted by myOrder descending, so rows with orders 1, 3, 2 come back as 3, 2, 1.
        Cursor c = db.query(TABLE_NAME, null, KEY_SHOPID + "=?", new String[]{"" + shopID}, null, null, KEY_ORDER + " DESC");

        if (c.moveToFirst()) {
            do {
                shelfs.add(cursorToModel(c));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return shelfs;
    }

}
