/*
 * Keeps product records in the SQLite table products: text fields for the API ID, href, name,
 * description, asset and shop, and two prices stored as doubles. Lookups go by API ID or by href,
 * update matches on href, and Delete matches on API ID, so both keys need to stay consistent on a
 * row. Every call opens a fresh DbHelper and closes the database before returning. Reads map rows
 * through cursorToModel by column position.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Product;

public class ProductDao {

    private static final String TABLE_NAME = "products";
    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_NAME = "name";
    private static final String KEY_PRICE = "price";
    private static final String KEY_ORIGIN_PRICE = "originPrice";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ASSET = "asset";
    private static final String KEY_SHOP = "shop";
    public static final String TAG = "ProductDao";
    /**
     * Column order here must match the COLUMN_ indexes, since rows are read by position from
     * queries that select every column. DOUBLE is not a SQLite storage class, but the type name
     * gives these columns REAL affinity.
     */
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" +
            // id
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            // api id
            KEY_APIID + " TEXT," +
            // href
            KEY_HREF + " TEXT," +
            // name
            KEY_NAME + " TEXT," +
            // price
            KEY_PRICE + " DOUBLE," +
            // origin price
            KEY_ORIGIN_PRICE + " DOUBLE," +
            // description
            KEY_DESCRIPTION + " TEXT," +
            // asset id
            KEY_ASSET + " TEXT," +
            // shop id
            KEY_SHOP + " TEXT" +
            ")";
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_PRICE = 4;
    private static final int COLUMN_ORIGIN_PRICE = 5;
    private static final int COLUMN_DESCRIPTION = 6;
    private static final int COLUMN_ASSET = 7;
    private static final int COLUMN_SHOP = 8;
    private Context mContext;

    public ProductDao(Context context) {
        mContext = context;
    }

    /**
     * Expects a cursor positioned on a row of a full-column query of this table; each field is
     * read by its index.
     */
    public Product cursorToModel(Cursor cursor){
        Product newProduct = new Product();
        newProduct.ID = cursor.getInt(COLUMN_ID);
        newProduct.apiID = cursor.getString(COLUMN_APIID);
        newProduct.href = cursor.getString(COLUMN_HREF);
        newProduct.name = cursor.getString(COLUMN_NAME);
        newProduct.price = cursor.getDouble(COLUMN_PRICE);
        newProduct.originPrice = cursor.getDouble(COLUMN_ORIGIN_PRICE);
        newProduct.description = cursor.getString(COLUMN_DESCRIPTION);
        newProduct.AssetID = cursor.getString(COLUMN_ASSET);
        newProduct.ShopID = cursor.getString(COLUMN_SHOP);

        return newProduct;
    }

    public Product Get(String apiid){
        // A null API ID returns null before the database is opened, instead of matching the text
        // "null" that the concatenation below would bind.
        if (apiid == null){
            return null;
        }
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                KEY_APIID + "=?",
                new String[]{"" + apiid}, null, null, null);
        Product product = null;
        // If several rows share the API ID, only the first one the query returns is used.
        if (cursor.moveToFirst()){
            product = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return product;
    }

    public Product getByHref(String href){
        // Same pattern as Get, keyed on href: a null href returns null without running a query.
        if (href == null){
            return null;
        }
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                KEY_HREF + "=?",
                new String[]{"" + href}, null, null, null);
        Product product = null;
        if (cursor.moveToFirst()){
            product = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return product;
    }

    public void Insert(Product product){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, product.apiID);
        values.put(KEY_HREF, product.href);
        values.put(KEY_NAME, product.name);
        values.put(KEY_PRICE, product.price);
        values.put(KEY_ORIGIN_PRICE, product.originPrice);
        values.put(KEY_DESCRIPTION, product.description);
        values.put(KEY_ASSET, product.AssetID);
        values.put(KEY_SHOP, product.ShopID);

        // The row ID returned by insert, or -1 on failure, is stored on the product. The id column
        // is never written by this class.
        int newID = (int)db.insert(TABLE_NAME, null, values);
        product.ID = newID;

        db.close();
    }

    public int update(Product product) {
        Log.i(TAG, "Update: ID: " + product.apiID + ", Href: " + product.href);
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APIID, product.apiID);
        values.put(KEY_HREF, product.href);
        values.put(KEY_NAME, product.name);
        values.put(KEY_PRICE, product.price);
        values.put(KEY_ORIGIN_PRICE, product.originPrice);
        values.put(KEY_DESCRIPTION, product.description);
        values.put(KEY_ASSET, product.AssetID);
        values.put(KEY_SHOP, product.ShopID);

        // Every row whose href equals the product's is overwritten with all of the product's
        // fields, including the API ID. The count of changed rows is returned, and zero means no
        // row had that href.
        int rows = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[]{"" + product.href});

        db.close();
        return rows;
    }

    public void Delete(String apiid){
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes all rows with this API ID. As in the lookups, a null ID is bound as the text
        // "null".
        db.delete(
                TABLE_NAME,
                KEY_APIID + "=?",
                new String[]{"" + apiid});
        db.close();
    }
}
