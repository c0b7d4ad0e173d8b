/*
 * Stores, per user, links to shops in the SQLite table "follows", each row holding a user id, a
 * shop id and a sort value. Get, update and Delete identify rows by the user and shop pair, GetAll
 * lists one user's rows and getByHref looks one up by href. Each method that reaches the database
 * opens it through a new DbHelper and closes it, with cursorToModel turning rows into
 * ShopPreference objects by fixed column position.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.ShopPreference;

import java.util.ArrayList;

public class ShopPreferenceDao {
    public static final String TAG = "ShopPreferenceDao";
    private static final String TABLE_NAME = "follows";
    /**
     * Nothing makes the user and shop pair unique, so Get returns only the first of any duplicates
     * while update and Delete touch all of them.
     */
    public static final String CREATION_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "apiid TEXT,"
            + "href TEXT,"
            + "user TEXT,"
            + "shop TEXT,"
            + "myOrder INTEGER"
            + ")";


    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_USER = "user";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_ORDER = "myOrder";

    /**
     * Positions follow CREATION_SQL; cursorToModel reads by these indexes, so they must change
     * with the schema.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_USER = 3;
    private static final int COLUMN_SHOP = 4;
    private static final int COLUMN_ORDER = 5;

    private Context mContext;


    public ShopPreferenceDao(Context context) {
        mContext = context;
    }

    public ShopPreference cursorToModel(Cursor c) {
        ShopPreference f = new ShopPreference();
        f.ID = c.getInt(COLUMN_ID);
        f.ApiID = c.getString(COLUMN_APIID);
        f.href = c.getString(COLUMN_HREF);
        f.UserID = c.getString(COLUMN_USER);
        f.ShopID = c.getString(COLUMN_SHOP);
        f.order = c.getInt(COLUMN_ORDER);
        return f;
    }

    public ShopPreference Get(String userID, String shopID) {
        ShopPreference shopPreference = null;

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Concatenation turns a null userID or shopID into the text "null", so null arguments are
        // matched literally rather than rejected.
        String[] where_args = {"" + userID, "" + shopID};
        Cursor c = db.query(TABLE_NAME, null, KEY_USER + "=? AND " + KEY_SHOP + "=?", where_args, null, null, null);

        if (c.moveToFirst()) {
            shopPreference = cursorToModel(c);
        }
        c.close();
        db.close();
        return shopPreference;
    }

    public ArrayList<ShopPreference> GetAll(String userID) {
        ArrayList<ShopPreference> preferences = new ArrayList<>();

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Highest myOrder first; a user with no rows gives an empty list.
        Cursor c = db.query(TABLE_NAME, null, KEY_USER + "=?", new String[]{"" + userID}, null, null, KEY_ORDER + " DESC");

        if (c.moveToFirst()) {
            do {
                preferences.add(cursorToModel(c));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return preferences;
    }

    public ShopPreference getByHref(String href) {
        ShopPreference shopPreference = null;
        // Unlike Get and GetAll, a null argument here returns null without opening the database.
        if (href == null) {
            return null;
        }
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where_args[] = {"" + href};
        Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", where_args, null, null, null);
        if (cursor.moveToFirst()) {
            shopPreference = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return shopPreference;
    }

    public void Insert(ShopPreference preference) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, preference.ApiID);
        values.put(KEY_HREF, preference.href);
        values.put(KEY_USER, preference.UserID);
        values.put(KEY_SHOP, preference.ShopID);
        values.put(KEY_ORDER, preference.order);
        // The generated row id, or -1 on failure, is copied into preference.ID; the log line is
        // written after the insert.
        int id = (int) db.insert(TABLE_NAME, null, values);
        Log.v(TAG, "Insert: " + preference);
        preference.ID = id;
        db.close();
    }

    public int update(ShopPreference shopPreference) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, shopPreference.ApiID);
        values.put(KEY_HREF, shopPreference.href);
        values.put(KEY_USER, shopPreference.UserID);
        values.put(KEY_SHOP, shopPreference.ShopID);
        values.put(KEY_ORDER, shopPreference.order);
        // The row is found by user and shop, so changing UserID or ShopID on the object targets a
        // different row rather than moving this one; returns the count of rows changed.
        int ret = db.update(TABLE_NAME, values, KEY_USER + "=? AND " + KEY_SHOP + "=?", new String[]{"" + shopPreference.UserID, "" + shopPreference.ShopID});
        db.close();
        return ret;
    }

    public void Delete(ShopPreference shopPreference) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only UserID and ShopID of the argument are used; its ID and apiid are ignored.
        db.delete(TABLE_NAME, KEY_USER + "=? AND " + KEY_SHOP + "=?", new String[]{"" + shopPreference.UserID, "" + shopPreference.ShopID});
        db.close();
    }

}
