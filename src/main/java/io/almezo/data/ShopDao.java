/*
 * Keeps shop records in the SQLite table "shops", mapping each row to a Shop object field by
 * field. Reads go through cursorToModel, whose fixed column indexes must follow the column order
 * in CREATION_SQL. Most methods open a database through a new DbHelper and close it before
 * returning; NewGet instead works on a database the caller already holds. Insert and update skip
 * shops without an apiId, and rows are located in two ways: Get, NewGet and Delete key on apiid,
 * while getByHref and update key on href.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.almezo.models.Shop;

public class ShopDao {
    public static final String TAG = "ShopDAO";
    private static final String TABLE_NAME = "shops";
    /**
     * Table layout; only id is unique, so duplicate apiid or href values are possible and lookups
     * take the first match. The boolean isVisit is stored as INTEGER 0 or 1, and lat, lng and fare
     * as FLOAT.
     */
    public static final String CREATION_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "apiid TEXT,"
            + "href TEXT,"
            + "name TEXT,"
            + "status TEXT,"
            + "last INTEGER,"
            + "image TEXT,"
            + "address TEXT,"
            + "telephone TEXT,"
            + "isFav INTEGER,"
            + "logo TEXT,"
            + "category TEXT,"
            + "description TEXT,"
            + "goodCount INTEGER,"
            + "middleCount INTEGER,"
            + "badCount INTEGER,"
            + "postCount INTEGER,"
            + "almeZoNumber TEXT,"
            + "banner TEXT,"
            + "lat FLOAT,"
            + "lng FLOAT,"
            + "favCount INTEGER,"
            + "isVisit INTEGER,"
            + "startHour INTEGER,"
            + "endHour INTEGER,"
            + "reviewCount INTEGER,"
            + "fare FLOAT,"
            + "user TEXT,"
            + "alipayAccount TEXT,"
            + "alipayName TEXT,"
            + "browseCount INTEGER"
            + ")";


    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_NAME = "name";
    private static final String KEY_HREF = "href";
    private static final String KEY_LAST = "last";
    private static final String KEY_STATUS = "status";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ISFAV = "isFav";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_INTRODUCTION = "description";
    private static final String KEY_GOOD_COUNT = "goodCount";
    private static final String KEY_MIDDLE_COUNT = "middleCount";
    private static final String KEY_BAD_COUNT = "badCount";
    private static final String KEY_POST_COUNT = "postCount";
    private static final String KEY_ALMEZO_NUMBER = "almeZoNumber";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_FAV_COUNT = "favCount";
    private static final String KEY_ISVISIT = "isVisit";
    private static final String KEY_START_HOUR = "startHour";
    private static final String KEY_END_HOUR = "endHour";
    private static final String KEY_REVIEW_COUNT = "reviewCount";
    private static final String KEY_FARE = "fare";
    private static final String KEY_USER = "user";
    private static final String KEY_ALIPAY_ACCOUNT = "alipayAccount";
    private static final String KEY_ALIPAY_NAME = "alipayName";
    private static final String KEY_BROWSE_COUNT = "browseCount";


    /**
     * Column positions follow CREATION_SQL, not the KEY_ declaration order above: href is declared
     * before name in the table, so COLUMN_HREF is 2 and COLUMN_NAME is 3. Any schema change must
     * keep these in step.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_NAME = 3;
    private static final int COLUMN_STATUS = 4;
    private static final int COLUMN_LAST = 5;
    private static final int COLUMN_IMAGE = 6;
    private static final int COLUMN_ADDRESS = 7;
    private static final int COLUMN_TELEPHONE = 8;
    private static final int COLUMN_ISFAV = 9;
    private static final int COLUMN_LOGO = 10;
    private static final int COLUMN_CATEGORY = 11;
    private static final int COLUMN_INTRODUCTION = 12;
    private static final int COLUMN_GOOD_COUNT = 13;
    private static final int COLUMN_MIDDLE_COUNT = 14;
    private static final int COLUMN_BAD_COUNT = 15;
    private static final int COLUMN_POST_COUNT = 16;
    private static final int COLUMN_ALMEZO_NUMBER = 17;
    private static final int COLUMN_BANNER = 18;
    private static final int COLUMN_LAT = 19;
    private static final int COLUMN_LNG = 20;
    private static final int COLUMN_FAV_COUNT = 21;
    private static final int COLUMN_ISVISIT = 22;
    private static final int COLUMN_START_HOUR = 23;
    private static final int COLUMN_END_HOUR = 24;
    private static final int COLUMN_REVIEW_COUNT = 25;
    private static final int COLUMN_FARE = 26;
    private static final int COLUMN_USER = 27;
    private static final int COLUMN_ALIPAY_ACCOUNT = 28;
    private static final int COLUMN_ALIPAY_NAME = 29;
    private static final int COLUMN_BROWSE_COUNT = 30;

    /**
     * Kept only to create a DbHelper per call.
     */
    private Context mContext;


    public ShopDao(Context context) {
        mContext = context;
    }

    /**
     * Fills a Shop from the cursor's current row; the caller positions and closes the cursor.
     */
    public Shop cursorToModel(Cursor c) {
        Shop shop = new Shop();
        shop.ID = c.getInt(COLUMN_ID);
        shop.apiId = c.getString(COLUMN_APIID);
        shop.href = c.getString(COLUMN_HREF);
        shop.name = c.getString(COLUMN_NAME);
        shop.status = c.getString(COLUMN_STATUS);
        shop.address = c.getString(COLUMN_ADDRESS);
        shop.telephone = c.getString(COLUMN_TELEPHONE);
        shop.image = c.getString(COLUMN_IMAGE);
        shop.LogoID = c.getString(COLUMN_LOGO);
        shop.description = c.getString(COLUMN_INTRODUCTION);
        shop.goodCount = c.getInt(COLUMN_GOOD_COUNT);
        shop.middleCount = c.getInt(COLUMN_MIDDLE_COUNT);
        shop.badCount = c.getInt(COLUMN_BAD_COUNT);
        shop.almeZoNumber = c.getString(COLUMN_ALMEZO_NUMBER);
        shop.BannerID = c.getString(COLUMN_BANNER);
        shop.lat = c.getDouble(COLUMN_LAT);
        shop.lng = c.getDouble(COLUMN_LNG);
        shop.favCount = c.getInt(COLUMN_FAV_COUNT);
        // Insert and update store isVisit as 1 or 0, and any non-zero value reads back as true.
        shop.isVisit = c.getInt(COLUMN_ISVISIT) != 0;
        shop.startHour = c.getInt(COLUMN_START_HOUR);
        shop.endHour = c.getInt(COLUMN_END_HOUR);
        shop.reviewCount = c.getInt(COLUMN_REVIEW_COUNT);
        shop.fare = c.getDouble(COLUMN_FARE);
        shop.UserID = c.getString(COLUMN_USER);
        shop.alipayAccount = c.getString(COLUMN_ALIPAY_ACCOUNT);
        shop.alipayName = c.getString(COLUMN_ALIPAY_NAME);
        shop.browseCount = c.getInt(COLUMN_BROWSE_COUNT);
        return shop;
    }

    public Shop Get(String id) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no null check: string concatenation turns a null id into the text "null", which
        // is then matched literally against apiid.
        String where_args[] = {"" + id};
        // Null columns select every column, so the row layout matches the COLUMN_ indexes.
        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", where_args, null, null, null);

        Shop s = null;
        if (c.moveToFirst()) {
            s = cursorToModel(c);
        }
        c.close();
        db.close();
        return s;
    }

    /**
     * Same lookup as Get but on a database supplied by the caller, which is left open so it can
     * serve several reads; only the cursor is closed here.
     */
    public Shop NewGet(SQLiteDatabase db, String id) {
        String where_args[] = {"" + id};
        Cursor c = db.query(TABLE_NAME, null, KEY_APIID + "=?", where_args, null, null, null);

        Shop s = null;
        if (c.moveToFirst()) {
            s = cursorToModel(c);
        }
        c.close();
        return s;
    }

    /**
     * Returns the first shop with this href, or null for a null href or no match.
     */
    public Shop getByHref(String href) {
        Shop shop = null;
        if (href == null) {
            return null;
        }
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where_args[] = {"" + href};
        Cursor cursor = db.query(TABLE_NAME, null, KEY_HREF + "=?", where_args, null, null, null);
        if (cursor.moveToFirst()) {
            shop = cursorToModel(cursor);
        }
        cursor.close();
        db.close();
        return shop;
    }

    /**
     * Writes a new row for the shop and stores the generated id in shop.ID. A shop with a null
     * apiId is only logged and never reaches the database, so its ID stays unchanged.
     */
    public void Insert(Shop shop) {
        Log.i("ShopDAO", "Insert: ID: " + shop.apiId + ", Href: " + shop.BannerID);
        // apiid is the key Get, NewGet and Delete match on, so a row without it could not be
        // reached by them.
        if (shop.apiId == null) {
            Log.i("ShopDAO", "Not Inserting this item");
            return;
        }

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, shop.apiId);
        values.put(KEY_HREF, shop.href);
        values.put(KEY_NAME, shop.name);
        values.put(KEY_STATUS, shop.status);
        values.put(KEY_ADDRESS, shop.address);
        values.put(KEY_TELEPHONE, shop.telephone);
        values.put(KEY_IMAGE, shop.image);
        values.put(KEY_LOGO, shop.LogoID);
        values.put(KEY_INTRODUCTION, shop.description);
        values.put(KEY_GOOD_COUNT, shop.goodCount);
        values.put(KEY_MIDDLE_COUNT, shop.middleCount);
        values.put(KEY_BAD_COUNT, shop.badCount);
        values.put(KEY_ALMEZO_NUMBER, shop.almeZoNumber);
        values.put(KEY_BANNER, shop.BannerID);
        values.put(KEY_LAT, shop.lat);
        values.put(KEY_LNG, shop.lng);
        values.put(KEY_FAV_COUNT, shop.favCount);
        // The boolean is flattened to 1 or 0 so cursorToModel can read it back with getInt.
        values.put(KEY_ISVISIT, shop.isVisit ? 1 : 0);
        values.put(KEY_START_HOUR, shop.startHour);
        values.put(KEY_END_HOUR, shop.endHour);
        values.put(KEY_REVIEW_COUNT, shop.reviewCount);
        values.put(KEY_FARE, shop.fare);
        values.put(KEY_USER, shop.UserID);
        values.put(KEY_ALIPAY_ACCOUNT, shop.alipayAccount);
        values.put(KEY_ALIPAY_NAME, shop.alipayName);
        values.put(KEY_BROWSE_COUNT, shop.browseCount);

        // insert yields -1 when the row cannot be written, and that value then becomes the shop's
        // ID.
        int id = (int) db.insert(TABLE_NAME, null, values);
        shop.ID = id;
        db.close();
    }

    /**
     * Overwrites the mapped columns of the rows sharing this shop's href and returns how many rows
     * changed; 0 is returned without opening the database when apiId is null.
     */
    public int update(Shop shop) {
        Log.i("ShopDAO", "Update: ID: " + shop.apiId + ", Href: " + shop.href);
        // Same apiId guard as Insert, checked even though the row is then located by href.
        if (shop.apiId == null) {
            Log.i("ShopDAO", "Not Updating this item");
            return 0;
        }

        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_APIID, shop.apiId);
        values.put(KEY_HREF, shop.href);
        values.put(KEY_NAME, shop.name);
        values.put(KEY_STATUS, shop.status);
        values.put(KEY_ADDRESS, shop.address);
        values.put(KEY_TELEPHONE, shop.telephone);
        values.put(KEY_IMAGE, shop.image);
        values.put(KEY_LOGO, shop.LogoID);
        values.put(KEY_INTRODUCTION, shop.description);
        values.put(KEY_GOOD_COUNT, shop.goodCount);
        values.put(KEY_MIDDLE_COUNT, shop.middleCount);
        values.put(KEY_BAD_COUNT, shop.badCount);
        values.put(KEY_ALMEZO_NUMBER, shop.almeZoNumber);
        values.put(KEY_BANNER, shop.BannerID);
        values.put(KEY_LAT, shop.lat);
        values.put(KEY_LNG, shop.lng);
        values.put(KEY_FAV_COUNT, shop.favCount);
        values.put(KEY_ISVISIT, shop.isVisit ? 1 : 0);
        values.put(KEY_START_HOUR, shop.startHour);
        values.put(KEY_END_HOUR, shop.endHour);
        values.put(KEY_REVIEW_COUNT, shop.reviewCount);
        values.put(KEY_FARE, shop.fare);
        values.put(KEY_USER, shop.UserID);
        values.put(KEY_ALIPAY_ACCOUNT, shop.alipayAccount);
        values.put(KEY_ALIPAY_NAME, shop.alipayName);
        values.put(KEY_BROWSE_COUNT, shop.browseCount);
        // The match is on href, not apiid, so the apiid column is rewritten with shop.apiId. A
        // null href is sent as the text "null".
        int ret = db.update(TABLE_NAME, values, KEY_HREF + "=?", new String[]{"" + shop.href});
        db.close();
        return ret;
    }

    /**
     * Removes every row with this apiid; a null id is sent as the text "null".
     */
    public void Delete(String id) {
        DbHelper dbHelper = new DbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_APIID + "=?", new String[]{"" + id});
        db.close();
    }

}
