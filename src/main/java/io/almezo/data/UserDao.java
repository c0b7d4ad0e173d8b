/*
 * Stores User records in a local SQLite table and reads them back. Each method except NewGet opens
 * its own database through DbHelper with the stored Context and closes it before returning. NewGet
 * instead works on a database the caller opened and leaves it open. Rows are written through
 * ContentValues keyed by the column-name constants and read back through cursorToModel, which
 * reads columns by position, so those positions must follow the column order in CREATION_SQL.
 * Updates and deletes pick rows by the apiid column, which has no unique constraint.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.User;

public class UserDao {

    public static final String TAG = "UserDAO";

    private static final String TABLE_NAME = "users";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "username";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_HEAD = "head";
    private static final String KEY_COVER = "cover";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_HEADID = "headID";
    private static final String KEY_RECEIVER = "receiver";

    /**
     * apiid is not declared UNIQUE, so several rows may share one value, and update and delete
     * then act on all of them.
     */
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "apiid TEXT,"
            + "href TEXT,"
            + "username TEXT,"
            + "gender TEXT,"
            + "nickname TEXT,"
            + "head TEXT,"
            + "cover TEXT,"
            + "address TEXT,"
            + "telephone TEXT,"
            + "shop TEXT,"
            + "headID TEXT,"
            + "receiver TEXT)";
    
    private Context mContext;
    
    public UserDao(Context context) {
        mContext = context;
    }
    
    /**
     * These positions follow the column order in CREATION_SQL. The queries pass a null projection,
     * which returns every column in table order, so adding or reordering a column means changing
     * these values as well.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_GENDER = 4;
    private static final int COLUMN_NICKNAME = 5;
    private static final int COLUMN_HEAD = 6;
    private static final int COLUMN_COVER = 7;
    private static final int COLUMN_ADDRESS = 8;
    private static final int COLUMN_TELEPHONE = 9;
    private static final int COLUMN_SHOP = 10;
    private static final int COLUMN_HEADID = 11;
    private static final int COLUMN_RECEIVER = 12;
    
    /**
     * Reads the row the cursor currently points at, so the caller must first move the cursor onto
     * a row. Text columns that hold SQL NULL come back as null fields.
     */
    public User cursorToModel(Cursor cursor){

        User user = new User();

        user.ID = cursor.getInt(COLUMN_ID);
        user.apiId = cursor.getString(COLUMN_APIID);
        user.href = cursor.getString(COLUMN_HREF);
        user.username = cursor.getString(COLUMN_NAME);
        user.headImage = cursor.getString(COLUMN_HEAD);
        user.coverImage = cursor.getString(COLUMN_COVER);
        user.gender = cursor.getString(COLUMN_GENDER);
        user.nickname = cursor.getString(COLUMN_NICKNAME);
        user.address = cursor.getString(COLUMN_ADDRESS);
        user.telephone = cursor.getString(COLUMN_TELEPHONE);
        user.ShopID = cursor.getString(COLUMN_SHOP);
        user.HeadID = cursor.getString(COLUMN_HEADID);
        user.receiver = cursor.getString(COLUMN_RECEIVER);

        return user;

    }

    public User Get(String apiId){

        User user = null;

        DbHelper Helper = new DbHelper(mContext);
        SQLiteDatabase db = Helper.getReadableDatabase();
        // Prefixing "" turns a null argument into the text "null", so a null argument never
        // matches rows whose column is SQL NULL.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_NAME + "=?", new String[]{"" + apiId}, null, null, null);

        // Only the first matching row is used, and with no match the method returns null.
        if(cursor.moveToFirst()){
            user = cursorToModel(cursor);
        }

        // The cursor is closed before the database it was read from.
        cursor.close();
        db.close();

        return user;

    }

    /**
     * Runs the same lookup as Get, but on a database the caller owns, which stays open so the
     * caller can run further queries on it.
     */
    public User NewGet(SQLiteDatabase db, String apiId){
        User user = null;

        Cursor cursor = db.query(TABLE_NAME, null, KEY_NAME + "=?", new String[]{"" + apiId}, null, null, null);

        if(cursor.moveToFirst()){
            user = cursorToModel(cursor);
        }

        cursor.close();

        return user;
    }

    public void Insert(User user){

        DbHelper Helper = new DbHelper(mContext);
        SQLiteDatabase db = Helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, user.apiId);
        cv.put(KEY_HREF, user.href);
        cv.put(KEY_NAME, user.username);
        cv.put(KEY_HEAD, user.headImage);
        cv.put(KEY_COVER, user.coverImage);
        cv.put(KEY_GENDER, user.gender);
        cv.put(KEY_NICKNAME, user.nickname);
        cv.put(KEY_ADDRESS, user.address);
        cv.put(KEY_TELEPHONE, user.telephone);
        cv.put(KEY_SHOP, user.ShopID);
        cv.put(KEY_HEADID, user.HeadID);
        cv.put(KEY_RECEIVER, user.receiver);

        // insert returns the new row id, or -1 when the insert fails, so user.ID is -1 after a
        // failure. The returned long is cast to int.
        user.ID = (int) db.insert(TABLE_NAME, null, cv);

        db.close();

    }

    /**
     * Overwrites every column of each row whose apiid equals user.apiId and returns how many rows
     * changed, which is 0 when none match.
     */
    public int update(User user){
        
        Log.i(TAG, "Update: ID: " + user.apiId + ", Href: " + user.href);

        DbHelper Helper = new DbHelper(mContext);
        SQLiteDatabase db = Helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_APIID, user.apiId);
        cv.put(KEY_HREF, user.href);
        cv.put(KEY_NAME, user.username);
        cv.put(KEY_HEAD, user.headImage);
        cv.put(KEY_COVER, user.coverImage);
        cv.put(KEY_GENDER, user.gender);
        cv.put(KEY_NICKNAME, user.nickname);
        cv.put(KEY_ADDRESS, user.address);
        cv.put(KEY_TELEPHONE, user.telephone);
        cv.put(KEY_SHOP, user.ShopID);
        cv.put(KEY_HEADID, user.HeadID);
        cv.put(KEY_RECEIVER, user.receiver);

        int affected = db.update(TABLE_NAME, cv, KEY_APIID + "=?", new String[]{"" + user.apiId});

        db.close();

        return affected;

    }

    /**
     * Removes all rows with this apiid and does nothing when none match.
     */
    public void Delete(String apiId){

        DbHelper Helper = new DbHelper(mContext);
        SQLiteDatabase db = Helper.getWritableDatabase();

        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiId});

        db.close();

    }
    
}
