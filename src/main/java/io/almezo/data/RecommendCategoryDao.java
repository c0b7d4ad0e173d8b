/*
 * Holds an ordered list of recommended categories per user in the SQLite table
 * recommendCategories; rows for no user have a NULL user column. Every lookup, update and delete
 * branches on a null user ID. A null user is selected with IS NULL; otherwise the ID is bound as a
 * parameter, because an = comparison with NULL never matches in SQL. Rows are identified by user
 * and category, not by the id column, and each call opens and closes the database on its own.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.RecommendCategory;

import java.util.ArrayList;

public class RecommendCategoryDao {

    private static final String TABLE_NAME = "recommendCategories";
    private static final String KEY_ID = "id";
    private static final String KEY_USER = "user";
    private static final String KEY_CATEGORY = "category";
    /**
     * A column named order would have to be quoted, since ORDER is an SQL keyword.
     */
    private static final String KEY_ORDER = "myOrder";
    public static final String TAG = "RecommendCategoryDao";
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" +
            // id
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            // user id
            KEY_USER + " TEXT," +
            // category id
            KEY_CATEGORY + " TEXT," +
            // order
            KEY_ORDER + " INTEGER" +
            ")";
    /**
     * Positions of the columns in CREATION_SQL, used by cursorToModel on queries that select all
     * columns.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_USER = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_ORDER = 3;
    private Context mContext;

    public RecommendCategoryDao(Context context) {
        mContext = context;
    }

    /**
     * The cursor must sit on a row of a full-column query; the order value is read with getInt.
     */
    public RecommendCategory cursorToModel(Cursor cursor) {
        RecommendCategory newRecommendCategory = new RecommendCategory();
        newRecommendCategory.ID = cursor.getInt(COLUMN_ID);
        newRecommendCategory.UserID = cursor.getString(COLUMN_USER);
        newRecommendCategory.CategoryID = cursor.getString(COLUMN_CATEGORY);
        newRecommendCategory.order = cursor.getInt(COLUMN_ORDER);

        return newRecommendCategory;
    }

    public RecommendCategory Get(String userID, String categoryID) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        RecommendCategory recommendCategory = null;
        Cursor cursor;
        // The null case can't bind the user, because "" + null would become the text "null" and be
        // compared as that string.
        if (userID == null){
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL AND " + KEY_CATEGORY + "=?",
                    new String[]{"" + categoryID}, null, null, null);
        } else{
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=? AND " + KEY_CATEGORY + "=?",
                    new String[]{"" + userID, "" + categoryID}, null, null, null);
        }

        // If several rows exist for the same user and category, the first one the query returns is
        // used; null means there was none.
        if (cursor.moveToFirst()){
            recommendCategory = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return recommendCategory;
    }

    public ArrayList<RecommendCategory> GetAll(String userID){
        ArrayList<RecommendCategory> recommendCategories = new ArrayList<RecommendCategory>();
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // Sorted by myOrder descending, so the highest order comes first: orders 1, 5, 3 come back
        // as 5, 3, 1.
        if (userID == null){
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL",
                    null, null, null, KEY_ORDER + " DESC");
        } else{
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=?",
                    new String[]{"" + userID}, null, null, KEY_ORDER + " DESC");
        }
        if (cursor.moveToFirst()){
            do{
                RecommendCategory recommendCategory = cursorToModel(cursor);
                recommendCategories.add(recommendCategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return recommendCategories;
    }

    public ArrayList<RecommendCategory> GetEverything(){
        ArrayList<RecommendCategory> recommendCategories = new ArrayList<RecommendCategory>();
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // No filter and no sort: rows for all users, including rows with no user, come back in
        // whatever order SQLite yields.
        cursor = db.query(
                TABLE_NAME,
                null,
                null,
                null, null, null, null);
        if (cursor.moveToFirst()){
            do{
                RecommendCategory recommendCategory = cursorToModel(cursor);
                recommendCategories.add(recommendCategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return recommendCategories;
    }

    public void Insert(RecommendCategory recommendCategory){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, recommendCategory.UserID);
        values.put(KEY_CATEGORY, recommendCategory.CategoryID);
        values.put(KEY_ORDER, recommendCategory.order);

        // No check is made for an existing user and category pair, so calling Insert twice stores
        // two rows. The new row ID, or -1 on failure, is set on the object.
        int newID = (int)db.insert(TABLE_NAME, null, values);
        Log.v(TAG, "Insert: " + recommendCategory);
        recommendCategory.ID = newID;

        db.close();
    }

    public int update(RecommendCategory recommendCategory) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, recommendCategory.UserID);
        values.put(KEY_CATEGORY, recommendCategory.CategoryID);
        values.put(KEY_ORDER, recommendCategory.order);

        // User and category are both the match key and part of the written values, so in effect
        // only myOrder changes. For user u1, category c2 and order 5, every row for u1 and c2 gets
        // myOrder 5. A return of zero means no such row existed.
        int rows;
        if (recommendCategory.UserID == null){
            rows = db.update(TABLE_NAME, values, KEY_USER + " IS NULL AND " + KEY_CATEGORY + "=?", new String[]{"" + recommendCategory.CategoryID});
        } else {
            rows = db.update(TABLE_NAME, values, KEY_USER + "=? AND " + KEY_CATEGORY + "=?", new String[]{"" + recommendCategory.UserID, "" + recommendCategory.CategoryID});
        }
        Log.v(TAG, "Update: " + recommendCategory);
        db.close();
        return rows;
    }

    public void Delete(RecommendCategory recommendCategory){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Removes every row for this user and category pair; the object's order and ID are not
        // part of the match.
        if (recommendCategory.UserID == null){
            db.delete(
                    TABLE_NAME,
                    KEY_USER + " IS NULL AND " + KEY_CATEGORY + "=?",
                    new String[]{"" + recommendCategory.CategoryID});
        } else {
            db.delete(
                    TABLE_NAME,
                    KEY_USER + "=? AND " + KEY_CATEGORY + "=?",
                    new String[]{"" + recommendCategory.UserID, "" + recommendCategory.CategoryID});
        }

        db.close();
    }
}
