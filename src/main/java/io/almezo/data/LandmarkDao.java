/*
 * Reads and writes rows of the landmark table, mapping them to Landmark objects. Each method opens
 * its own DbHelper, runs one query or statement, and closes the database before returning. Rows
 * are mapped by cursorToModel through fixed column positions that follow the order in
 * CREATION_SQL. That works because each query passes a null projection, which returns every column
 * in table order. Lookups go by apiid, href or user, while update and delete are keyed by apiid.
 */
package io.almezo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import io.almezo.models.Landmark;

import java.util.ArrayList;

public class LandmarkDao {
	// Table Name
	private static final String TABLE_NAME = "landmark";

	// Columns
	private static final String KEY_ID = "id";
	/**
	 * Each index mirrors the column's place in CREATION_SQL. A new column must be appended there
	 * and given the next index here.
	 */
	private static final int COLUMN_ID = 0;

	private static final String KEY_APIID = "apiid";
	private static final int COLUMN_APIID = 1;

	private static final String KEY_HREF = "href";
	private static final int COLUMN_HREF = 2;

	private static final String KEY_TYPE = "type";
	private static final int COLUMN_TYPE = 3;

	private static final String KEY_FULLNAME = "fullName";
	private static final int COLUMN_FULLNAME = 4;

	private static final String KEY_FULLADDRESS = "address";
	private static final int COLUMN_FULLADDRESS = 5;

	private static final String KEY_DISTANCE = "distance";
	private static final int COLUMN_DISTANCE = 6;

	private static final String KEY_USER = "user";
	private static final int COLUMN_USER = 7;

	private static final String KEY_LAT = "lat";
	private static final int COLUMN_LAT = 8;

	private static final String KEY_LNG = "lng";
	private static final int COLUMN_LNG = 9;
	// Table Create Statement
	public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_APIID
			+ " TEXT," + KEY_HREF + " TEXT," + KEY_TYPE + " TEXT,"
			+ KEY_FULLNAME + " TEXT," + KEY_FULLADDRESS + " TEXT,"
			+ KEY_DISTANCE + " INTEGER," + KEY_USER + " TEXT," + KEY_LAT
			+ " FLOAT," + KEY_LNG + " FLOAT" + ")";

	public static final String TAG = "LandmarkDao";

	private Context mContext;

	public LandmarkDao(Context context) {
		mContext = context;
	}

	/**
	 * The cursor must be positioned on a row holding all columns. The user column is not copied
	 * into the model.
	 */
	public Landmark cursorToModel(Cursor cursor) {
		Landmark item = new Landmark();
		item.ID = cursor.getInt(COLUMN_ID);
		item.apiID = cursor.getString(COLUMN_APIID);
		item.href = cursor.getString(COLUMN_HREF);
		item.distance = cursor.getInt(COLUMN_DISTANCE);
		item.type = cursor.getString(COLUMN_TYPE);
		item.fullName = cursor.getString(COLUMN_FULLNAME);
		item.fullAddress = cursor.getString(COLUMN_FULLADDRESS);
		item.lat = cursor.getDouble(COLUMN_LAT);
		item.lng = cursor.getDouble(COLUMN_LNG);

		return item;
	}

	/**
	 * Returns only the first row whose apiid matches, or null when none does.
	 */
	public Landmark Get(String apiId) {
		if (apiId == null)
			return null;

		Landmark item = null;

		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbReader = db.getReadableDatabase();

		Cursor cursor = dbReader.query(TABLE_NAME, null, KEY_APIID + "=?",
				new String[] { "" + apiId }, null, null, null);

		if (cursor.moveToFirst()) {
			item = cursorToModel(cursor);
		}

		cursor.close();
		dbReader.close();
		return item;
	}

	/**
	 * Same as Get but matched on href; again only the first match is returned.
	 */
	public Landmark getByHref(String href) {
		if (href == null)
			return null;

		Landmark item = null;

		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbReader = db.getReadableDatabase();

		Cursor cursor = dbReader.query(TABLE_NAME, null, KEY_HREF + "=?",
				new String[] { "" + href }, null, null, null);

		if (cursor.moveToFirst()) {
			item = cursorToModel(cursor);
		}

		cursor.close();
		dbReader.close();
		return item;
	}

	/**
	 * Always returns a list, empty for a null userID or when no rows match.
	 */
	public ArrayList<Landmark> GetAllByUserID(String userID) {
		ArrayList<Landmark> items = new ArrayList<Landmark>();

		if (userID == null)
			return items;

		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbReader = db.getReadableDatabase();

		Cursor cursor = dbReader.query(TABLE_NAME, null, KEY_USER + "=?",
				new String[] { "" + userID }, null, null, null);

		// moveToFirst is false on an empty cursor, so the loop body never runs for zero rows.
		if (cursor.moveToFirst()) {
			do {
				items.add(cursorToModel(cursor));

			} while (cursor.moveToNext());
		}

		cursor.close();
		dbReader.close();
		return items;
	}

	/**
	 * Writes the listed columns and sets item.ID from the new row id. SQLiteDatabase.insert
	 * returns -1 on failure, so ID becomes -1 then.
	 */
	public void Insert(Landmark item) {
		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbWriter = db.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_APIID, item.apiID);
		values.put(KEY_HREF, item.href);
		values.put(KEY_TYPE, item.type);
		values.put(KEY_FULLNAME, item.fullName);
		values.put(KEY_FULLADDRESS, item.fullAddress);
		values.put(KEY_DISTANCE, item.distance);
		values.put(KEY_LAT, item.lat);
		values.put(KEY_LNG, item.lng);

		long insertId = dbWriter.insert(TABLE_NAME, null, values);
		item.ID = (int) insertId;

		dbWriter.close();
	}

	/**
	 * Rewrites the listed columns on every row whose apiid matches, and returns how many rows
	 * changed.
	 */
	public int update(Landmark item) {
		Log.i(TAG, "Update: ID: " + item.apiID + ", Href: " + item.href);

		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbWriter = db.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_APIID, item.apiID);
		values.put(KEY_HREF, item.href);
		values.put(KEY_TYPE, item.type);
		values.put(KEY_FULLNAME, item.fullName);
		values.put(KEY_FULLADDRESS, item.fullAddress);
		values.put(KEY_DISTANCE, item.distance);
		values.put(KEY_LAT, item.lat);
		values.put(KEY_LNG, item.lng);

		int updated = dbWriter.update(TABLE_NAME, values, KEY_APIID + "=?",
				new String[] { item.apiID + "" });
		dbWriter.close();
		return updated;
	}

	/**
	 * Removes every row whose apiid matches; the deleted count is not returned.
	 */
	public void Delete(String apiId) {
		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbWriter = db.getWritableDatabase();

		dbWriter.delete(TABLE_NAME, KEY_APIID + "=?",
				new String[] { apiId + "" });
		dbWriter.close();
	}

}
