/*
 * Stores a numbered list of recommended shops per user, landmark and category in the SQLite table
 * recommendShops. A row is identified by user, landmark, category and order number together. Get,
 * update and Delete all match on those four, and the id column is only reported back. A null user
 * ID stands for rows stored without a user and is matched with IS NULL. Rows are read through
 * cursorToModel by column position.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.RecommendShop;

import java.util.ArrayList;

public class RecommendShopDao {

    private static final String TABLE_NAME = "recommendShops";
    private static final String KEY_ID = "id";
    private static final String KEY_USER = "user";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_LANDMARK = "landmark";
    private static final String KEY_ORDER = "myOrder";
    public static final String TAG = "RecommendShopDao";
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" +
            // id
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            // user id
            KEY_USER + " TEXT," +
            // category id
            KEY_CATEGORY + " TEXT," +
            // shop id
            KEY_SHOP + " TEXT," +
            // landmark id
            KEY_LANDMARK + " TEXT," +
            // order
            KEY_ORDER + " INTEGER" +
            ")";
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_USER = 1;
    private static final int COLUMN_CATEGORY = 2;
    private static final int COLUMN_SHOP = 3;
    private static final int COLUMN_LANDMARK = 4;
    private static final int COLUMN_ORDER = 5;
    private Context mContext;
    /**
     * Built once in the constructor and shared by all calls. Each call closes the database it got,
     * and the helper's next getReadableDatabase or getWritableDatabase call opens it again.
     */
    private DbHelper mDbHelper;

    public RecommendShopDao(Context context) {
        mContext = context;
        mDbHelper = new DbHelper(mContext);
    }

    /**
     * Column indexes follow CREATION_SQL; shopOrder is read from the myOrder column.
     */
    public RecommendShop cursorToModel(Cursor cursor) {
        RecommendShop newRecommendShop = new RecommendShop();
        newRecommendShop.ID = cursor.getInt(COLUMN_ID);
        newRecommendShop.UserID = cursor.getString(COLUMN_USER);
        newRecommendShop.CategoryID = cursor.getString(COLUMN_CATEGORY);
        newRecommendShop.ShopID = cursor.getString(COLUMN_SHOP);
        newRecommendShop.LandmarkID = cursor.getString(COLUMN_LANDMARK);
        newRecommendShop.shopOrder = cursor.getInt(COLUMN_ORDER);

        return newRecommendShop;
    }

    public RecommendShop Get(String userID, String landmarkID, String categoryID, int order) {
        RecommendShop recommendShop = null;
        // Landmark and category are bound directly as parameters. A null value for either returns
        // null without running a query.
        if (landmarkID == null || categoryID == null){
            return null;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        if (userID == null){
            // The order is bound as the text of the number, for example "3". Since myOrder has
            // INTEGER affinity, SQLite converts that text before comparing, so it matches a stored
            // 3.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{landmarkID, categoryID, "" + order}, null, null, null);
        } else{
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=? AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{userID, landmarkID, categoryID, "" + order}, null, null, null);
        }

        if (cursor.moveToFirst()){
            recommendShop = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return recommendShop;
    }

    public ArrayList<RecommendShop> GetAll(String userID, String landmarkID, String categoryID){
        ArrayList<RecommendShop> recommendShops = new ArrayList<RecommendShop>();
        // A null landmark or category gives an empty list without touching the database.
        if (landmarkID == null || categoryID == null){
            return recommendShops;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        if (userID == null){
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + " IS NULL AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=?",
                    new String[]{landmarkID, categoryID}, null, null, KEY_ORDER);
        } else{
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    KEY_USER + "=? AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=?",
                    new String[]{userID, landmarkID, categoryID}, null, null, KEY_ORDER);
        }

        if (cursor.moveToFirst()){
            do{
                RecommendShop recommendShop = cursorToModel(cursor);
                recommendShops.add(recommendShop);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return recommendShops;
    }

    public void Insert(RecommendShop recommendShop){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, recommendShop.UserID);
        values.put(KEY_CATEGORY, recommendShop.CategoryID);
        values.put(KEY_SHOP, recommendShop.ShopID);
        values.put(KEY_LANDMARK, recommendShop.LandmarkID);
        values.put(KEY_ORDER, recommendShop.shopOrder);

        // No check is made for an existing row with the same four keys, so repeated inserts store
        // duplicates. The returned row ID, or -1 on failure, is stored on the object.
        int newID = (int)db.insert(TABLE_NAME, null, values);
        Log.v(TAG, "Insert: " + recommendShop);
        recommendShop.ID = newID;

        db.close();
    }

    public int update(RecommendShop recommendShop) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER, recommendShop.UserID);
        values.put(KEY_CATEGORY, recommendShop.CategoryID);
        values.put(KEY_SHOP, recommendShop.ShopID);
        values.put(KEY_LANDMARK, recommendShop.LandmarkID);
        values.put(KEY_ORDER, recommendShop.shopOrder);

        // The match uses this object's own user, landmark, category and shopOrder, which are also
        // the values written back, so what changes is the shop ID. Example: an object for landmark
        // L, category C, order 2 with shop S9 sets shop S9 on the row at order 2.
        int rows;
        if (recommendShop.UserID == null){
            rows = db.update(TABLE_NAME, values,
                    KEY_USER + " IS NULL AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{recommendShop.LandmarkID, recommendShop.CategoryID, "" + recommendShop.shopOrder});
        } else {
            rows = db.update(TABLE_NAME, values,
                    KEY_USER + "=? AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{recommendShop.UserID, recommendShop.LandmarkID, recommendShop.CategoryID, "" + recommendShop.shopOrder});
        }
        // Returns the number of rows changed, which is zero when no row has this object's four
        // keys.
        Log.v(TAG, "Update: " + recommendShop);
        db.close();
        return rows;
    }

    /**
     * Matches on user, landmark, category and order, as update does, so only that shop's row is
     * removed. A null UserID matches the rows stored without a user.
     */
    public void Delete(RecommendShop recommendShop){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (recommendShop.UserID == null){
            db.delete(TABLE_NAME,
                    KEY_USER + " IS NULL AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{recommendShop.LandmarkID, recommendShop.CategoryID, "" + recommendShop.shopOrder});
        } else {
            db.delete(TABLE_NAME,
                    KEY_USER + "=? AND " + KEY_LANDMARK + "=? AND " + KEY_CATEGORY + "=? AND " + KEY_ORDER + "=?",
                    new String[]{recommendShop.UserID, recommendShop.LandmarkID, recommendShop.CategoryID, "" + recommendShop.shopOrder});
        }

        db.close();
    }
}
