/*
 * Stores user delivery addresses in a local SQLite table named address and maps its rows to
 * Address objects. Each public read or write method opens its own database through a new DbHelper.
 * It runs one query or statement, then closes the cursor and database before returning, so calls
 * need no set-up beyond construction with a Context. Rows are found by apiid or by user, and
 * cursorToModel turns the cursor's current row into an Address using fixed column positions.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Address;

import java.util.ArrayList;

// 数据库 Data Access Object
public class AddressDao {
    /**
     * Column positions for reading a row. They must follow the column order in CREATION_SQL,
     * because the queries pass a null projection, which returns every column in table order;
     * inserting a column mid-schema means shifting every later index.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_ISDEFAULT = 3;
    private static final int COLUMN_TELEPHONE = 4;
    private static final int COLUMN_ADDRESSNAME = 5;
    private static final int COLUMN_USER = 6;
    private static final int COLUMN_ADDRESS = 7;
    private static final int COLUMN_LANDMARK = 8;
    private static final int COLUMN_RECECIER = 9;

    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_ISDEFAULT = "isDefault";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ADDRESSNAME = "addressName";
    private static final String KEY_USER = "user";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_RECEIVER = "receiver";

    public static final String TAG = AddressDao.class.getSimpleName();
    private static final String TABLE_NAME = "address";

    //SQL建表语句
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_APIID + " TEXT,"
            + KEY_HREF + " TEXT,"
            + KEY_ISDEFAULT + " INTEGER,"
            + KEY_TELEPHONE + " TEXT,"
            + KEY_ADDRESSNAME + " TEXT,"
            + KEY_USER + " TEXT,"
            + KEY_ADDRESS + " TEXT,"
            + KEY_LANDMARK + " TEXT,"
            + KEY_RECEIVER + " TEXT"
            + ")";

    /**
     * Handed to a new DbHelper on every call; no database stays open between calls.
     */
    private Context mContext;

    //Constructor
    public AddressDao(Context mContext) {
        this.mContext = mContext;
    }

    //数据库Cursor转换为 Address
    public Address cursorToModel(Cursor cursor) {
        // The cursor must already be positioned on a row; fields are read by position, not by
        // column name.
        Address address = new Address();
        address.ID = cursor.getInt(COLUMN_ID);
        address.apiID = cursor.getString(COLUMN_APIID);
        address.href = cursor.getString(COLUMN_HREF);
        address.UserID = cursor.getString(COLUMN_USER);
        address.telephone = cursor.getString(COLUMN_TELEPHONE);
        // isDefault is an INTEGER column and a true Boolean is written as 1, so any value above
        // zero reads back as true.
        address.isDefault = cursor.getInt(COLUMN_ISDEFAULT) > 0;
        address.addressName = cursor.getString(COLUMN_ADDRESSNAME);
        address.address = cursor.getString(COLUMN_ADDRESS);
        address.receiver = cursor.getString(COLUMN_RECECIER);
        address.LandmarkID = cursor.getString(COLUMN_LANDMARK);
        return address;
    }


    public Address Get(String apiID) {
        // A null apiID returns null without opening the database.
        if (apiID == null) return null;
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        // apiid has no UNIQUE constraint, so several rows may match; only the first row the cursor
        // yields is returned, and null when none match.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new
                String[]{"" + apiID}, null, null, null);

        Address address = null;
        if (cursor.moveToFirst()) address = cursorToModel(cursor);
        cursor.close();
        db.close();
        return address;
    }

    public ArrayList<Address> GetAllByUserID(String userID) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        // A null userID yields an empty list rather than null.
        if (userID == null) return addresses;
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_USER + "=?", new
                String[]{"" + userID}, null, null, null);
        // moveToFirst is false for an empty result, which skips the do-while; otherwise every
        // matching row is added in cursor order.
        if (cursor.moveToFirst()) {
            do {
                Address address = cursorToModel(cursor);
                addresses.add(address);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return addresses;
    }

    public void Insert(Address address) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, address.apiID);
        values.put(KEY_HREF, address.href);
        values.put(KEY_ISDEFAULT, address.isDefault);
        values.put(KEY_USER, address.UserID);
        values.put(KEY_ADDRESSNAME, address.addressName);
        values.put(KEY_TELEPHONE, address.telephone);
        values.put(KEY_ADDRESS, address.address);
        values.put(KEY_RECEIVER, address.receiver);
        values.put(KEY_LANDMARK, address.LandmarkID);
        // insert returns the new row id, or -1 on failure, and that value is written back into
        // address.ID as an int.
        address.ID = (int) db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public int update(Address address) {
        Log.i(TAG, "Update: ID: " + address.apiID + ", Href: " + address.href);
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, address.apiID);
        values.put(KEY_HREF, address.href);
        values.put(KEY_ISDEFAULT, address.isDefault);
        values.put(KEY_USER, address.UserID);
        values.put(KEY_ADDRESSNAME, address.addressName);
        values.put(KEY_TELEPHONE, address.telephone);
        values.put(KEY_ADDRESS, address.address);
        values.put(KEY_RECEIVER, address.receiver);
        values.put(KEY_LANDMARK, address.LandmarkID);

        // Rows are matched by apiid and every listed column is overwritten; the result is the
        // number of rows changed, 0 when no row has that apiid.
        int affect = db.update(TABLE_NAME, values, KEY_APIID + "=?", new
                String[]{"" + address.apiID});
        db.close();
        return affect;
    }

    public int Delete(String apiID) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // Removes every row sharing the apiid and returns how many went; a null apiID is
        // concatenated into the text "null".
        int affect = db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiID});
        db.close();
        return affect;
    }
}
