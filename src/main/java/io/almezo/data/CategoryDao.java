/*
 * Persists categories in a local SQLite table and converts rows to Category objects by fixed
 * column positions. Most methods open a fresh database through a new DbHelper and close it before
 * returning. NewGet instead runs on a database the caller already holds and leaves it open. A
 * category is looked up by apiid or href; the list queries split rows by the personal flag into
 * physical (0) and virtual (1) sets, all sorted ascending by myOrder. Writes match rows by apiid,
 * and Insert writes the generated row id back onto the object.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Category;

import java.util.ArrayList;

// 数据库 Data Access Object
public class CategoryDao {
    /**
     * Positions in a full-row cursor; they follow the column order of CREATION_SQL because every
     * query selects all columns, so the two lists must change together.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_DISPLAY = 4;
    private static final int COLUMN_ICON = 5;
    private static final int COLUMN_ORDER = 6;
    private static final int COLUMN_PERSONAL = 7;

    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "name";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_ICON = "icon";
    /**
     * A column literally named order would need quoting, since ORDER is an SQL keyword.
     */
    private static final String KEY_ORDER = "myOrder";
    private static final String KEY_PERSONAL = "personal";

    public static final String TAG = CategoryDao.class.getSimpleName();
    private static final String TABLE_NAME = "categories";

    //SQL建表语句
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_APIID + " TEXT,"
            + KEY_HREF + " TEXT,"
            + KEY_NAME + " TEXT,"
            + KEY_DISPLAY + " TEXT,"
            + KEY_ICON + " TEXT,"
            + KEY_ORDER + " INTEGER,"
            + KEY_PERSONAL + " INTEGER"
            + ")";

    /**
     * Passed to a new DbHelper on each call; no database stays open between calls.
     */
    private Context mContext;

    public CategoryDao(Context context) {
        this.mContext = context;
    }

    //数据库Cursor转换为 Category
    public Category cursorToModel(Cursor cursor) {
        Category category = new Category();
        category.ID = cursor.getInt(COLUMN_ID);
        category.apiId = cursor.getString(COLUMN_APIID);
        category.href = cursor.getString(COLUMN_HREF);
        category.name = cursor.getString(COLUMN_NAME);
        category.displayName = cursor.getString(COLUMN_DISPLAY);
        category.icon = cursor.getString(COLUMN_ICON);
        category.order = cursor.getInt(COLUMN_ORDER);
        // personal is stored as an INTEGER and a true flag is written as 1, so any positive value
        // reads back as true.
        category.isPersonal = cursor.getInt(COLUMN_PERSONAL) > 0;
        return category;
    }

    //获取 Category
    public Category Get(String apiId) {
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new
                String[]{"" + apiId}, null, null, null);
        // Only the first matching row is used; null is returned when no row has this apiid.
        Category category = null;
        if (cursor.moveToFirst()) category = cursorToModel(cursor);
        cursor.close();
        db.close();
        return category;
    }

    //获取 Category by newDB
    public Category NewGet(SQLiteDatabase db, String apiId) {
        // The caller owns db: only the cursor is closed here, so the database stays open for
        // further use and the caller must close it.
        Cursor cursor = db.query(TABLE_NAME, null, KEY_APIID + "=?", new
                String[]{"" + apiId}, null, null, null);
        Category category = null;
        if (cursor.moveToFirst()) category = cursorToModel(cursor);
        cursor.close();
        return category;
    }

    public Category getByHref(String href) {
        // A null href returns null before the database is opened.
        if (href == null) return null;
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", new
                String[]{"" + href}, null, null, null);
        Category category = null;
        if (cursor.moveToFirst()) category = cursorToModel(cursor);
        cursor.close();
        db.close();
        return category;
    }

    //获取所有标准 Category（线下Category）
    public ArrayList<Category> GetAllPhysical() {
        ArrayList<Category> allcategory = new ArrayList<Category>();
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        //标准category Personal == false
        Cursor cursor = db.query(TABLE_NAME, null, KEY_PERSONAL + "=?", new
                String[]{"0"}, null, null, KEY_ORDER);
        // The "0" argument is text, but the personal column has INTEGER affinity, so SQLite
        // compares it as the number 0 and matches rows inserted with isPersonal false; results
        // arrive in ascending myOrder.
        Category category;
        if (cursor.moveToFirst()) {
            do {
                category = cursorToModel(cursor);
                allcategory.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allcategory;
    }

    //获取所有非标准 Category（线上Category）
    public ArrayList<Category> GetAllVirtual() {
        ArrayList<Category> allcategory = new ArrayList<Category>();
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        //非标准category Personal == true
        Cursor cursor = db.query(TABLE_NAME, null, KEY_PERSONAL + "=?", new
                String[]{"1"}, null, null, KEY_ORDER);
        // The "1" argument selects rows stored with isPersonal true, since a true Boolean is
        // written as 1; an empty result yields an empty list.
        Category category;
        if (cursor.moveToFirst()) {
            do {
                category = cursorToModel(cursor);
                allcategory.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allcategory;
    }

    public ArrayList<Category> GetAll() {
        ArrayList<Category> allcategory = new ArrayList<Category>();
        SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
        //所有categories
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, KEY_ORDER);
        // With no filter, physical and virtual categories come back together in one list sorted by
        // myOrder; rows with equal myOrder have no defined relative order.
        Category category;
        if (cursor.moveToFirst()) {
            do {
                category = cursorToModel(cursor);
                allcategory.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allcategory;
    }

    public void Insert(Category category) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, category.apiId);
        values.put(KEY_HREF, category.href);
        values.put(KEY_NAME, category.name);
        values.put(KEY_DISPLAY, category.displayName);
        values.put(KEY_ICON, category.icon);
        values.put(KEY_ORDER, category.order);
        values.put(KEY_PERSONAL, category.isPersonal);
        // insert returns the new row id, or -1 on failure, which is stored into category.ID as an
        // int.
        category.ID = (int) db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public int update(Category category) {
        Log.i(TAG, "Update: ID: " + category.apiId + ", Href: " + category.href);
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, category.apiId);
        values.put(KEY_HREF, category.href);
        values.put(KEY_NAME, category.name);
        values.put(KEY_DISPLAY, category.displayName);
        values.put(KEY_ICON, category.icon);
        values.put(KEY_ORDER, category.order);
        values.put(KEY_PERSONAL, category.isPersonal);
        // Matches by apiid and rewrites every column, including apiid itself; returns the number
        // of rows changed, 0 when the apiid is absent.
        int affect = db.update(TABLE_NAME, values, KEY_APIID + "=?", new
                String[]{"" + category.apiId});
        db.close();
        return affect;
    }

    public void Delete(String apiId) {
        SQLiteDatabase db = new DbHelper(mContext).getWritableDatabase();
        // All rows with this apiid are removed; the affected count is not returned.
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + apiId});
        db.close();
    }

}
