/*
 * Defines and manages the schema of the app's local SQLite cache. onCreate builds sixteen tables,
 * the landmark one from LandmarkDao's own statement. onUpgrade drops those same sixteen tables and
 * calls onCreate, so any version change discards all cached rows instead of migrating them.
 * DataStore.ClearAll reuses onUpgrade to empty the database.
 */
package io.almezo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "MonoDroidDb";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, wiping and recreating
	 * every table. Lowering it leads to onDowngrade, whose default throws.
	 */
	private static final int DATABASE_VERSION = 84;

	private Context context;

	/**
	 * These names are used only by the drops in onUpgrade. onCreate spells the same names inside
	 * its SQL strings, so a renamed constant must be matched in its CREATE statement.
	 */
	private static final String TABLE_CONVERSATION = "conversations";
	private static final String TABLE_MESSAGE = "messages";
	private static final String TABLE_SHOP = "shops";
	private static final String TABLE_USER = "users";
	private static final String TABLE_POST = "posts";
	private static final String TABLE_ASSET = "assets";
	private static final String TABLE_CATEGORIES = "categories";
	private static final String TABLE_LANDMARK = "landmark";
	private static final String TABLE_LINK = "links";
	private static final String TABLE_SHELF = "shelfs";
	private static final String TABLE_PRODUCT = "products";

	private static final String TABLE_FOLLOW = "follows";
	private static final String TABLE_DISCOVERY = "postDiscoveries";
	private static final String TABLE_RECOMMEND_CATEGORIES = "recommendCategories";
	private static final String TABLE_RECOMMEND_SHOPS = "recommendShops";
	private static final String TABLE_ADDRESS = "address";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DbHelper", "Database OnCreate");

		// LandmarkDao reads cursor columns by position, so column order in a CREATE statement must
		// match any index constants a DAO keeps for that table.
		db.execSQL("CREATE TABLE conversations (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,target TEXT,lastUpdate TEXT,last INTEGER,image TEXT,shop TEXT,user TEXT,status TEXT)");
		db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT,apiId TEXT,href TEXT,convId TEXT,user TEXT,type TEXT,content TEXT,creationTime INTEGER,confirmed INTEGER,isFromUser INTEGER,remoteUrl TEXT,localPath TEXT,status TEXT,userId TEXT,userImage TEXT,asset TEXT,price DOUBLE)");
		db.execSQL("CREATE TABLE shops (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,status TEXT,last INTEGER,image TEXT,address TEXT,telephone TEXT,isFav INTEGER,logo TEXT,category TEXT,description TEXT,goodCount INTEGER,middleCount INTEGER,badCount INTEGER,postCount INTEGER,almeZoNumber TEXT,banner TEXT,lat FLOAT,lng FLOAT,favCount INTEGER,isVisit INTEGER,startHour INTEGER,endHour INTEGER,reviewCount INTEGER,fare FLOAT,user TEXT,alipayAccount TEXT,alipayName TEXT,browseCount INTEGER)");
		db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,username TEXT,gender TEXT,nickname TEXT,head TEXT,cover TEXT,address TEXT,telephone TEXT,shop TEXT,headID TEXT,receiver TEXT)");
		db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,content TEXT,status TEXT,time INTEGER,image TEXT,reads INTEGER,likes INTEGER,isLike INTEGER,shop TEXT)");
		db.execSQL("CREATE TABLE assets (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,url TEXT,owner TEXT)");
		db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,display TEXT,icon TEXT,myOrder INTEGER,personal INTEGER)");
		db.execSQL("CREATE TABLE follows (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,user TEXT,shop TEXT,myOrder INTEGER)");
		db.execSQL("CREATE TABLE postDiscoveries (id INTEGER PRIMARY KEY AUTOINCREMENT,post TEXT,category TEXT,landmark TEXT,time INTEGER)");
		db.execSQL("CREATE TABLE recommendCategories (id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,category TEXT,myOrder INTEGER)");
		db.execSQL("CREATE TABLE recommendShops (id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,category TEXT,shop TEXT,landmark TEXT,myOrder INTEGER)");
		db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,isDefault INTEGER,telephone TEXT,addressName TEXT,user TEXT,address TEXT,landmark TEXT,receiver TEXT)");
		// Taking the landmark schema from LandmarkDao keeps its column order in step with that
		// class's COLUMN_ indices.
		db.execSQL(LandmarkDao.CREATION_SQL);
		db.execSQL("CREATE TABLE links (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,url TEXT,title TEXT,brief TEXT,asset TEXT)");
		db.execSQL("CREATE TABLE shelfs (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,name TEXT,href TEXT,type TEXT,shopid TEXT,myOrder INTEGER)");
		db.execSQL("CREATE TABLE products (id INTEGER PRIMARY KEY AUTOINCREMENT,apiid TEXT,href TEXT,name TEXT,price DOUBLE,originPrice DOUBLE,description TEXT,asset TEXT,shop TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop list must cover every table onCreate makes. A plain CREATE TABLE fails on a
		// table that still exists.
		Log.i("DbHelper", "Database OnUpgrade");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOW);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISCOVERY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOMMEND_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOMMEND_SHOPS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANDMARK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHELF);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);

		// Recreates the full schema empty after the drops.
		onCreate(db);
	}

}
