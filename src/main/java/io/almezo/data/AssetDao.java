/*
 * Defines the schema of the local assets table: an auto-numbered id plus apiid, href, url and
 * owner text columns. It also keeps the Context given at construction, and CREATION_SQL is public
 * so the table can be created from outside this class.
 */
package io.almezo.data;

import android.content.Context;

// 数据库 Data Access Object
public class AssetDao {
    /**
     * Positions matching the column order written in CREATION_SQL.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_APIID = 1;
    private static final int COLUMN_HREF = 2;
    private static final int COLUMN_URL = 3;
    private static final int COLUMN_OWNER = 4;

    private static final String KEY_ID = "id";
    private static final String KEY_APIID = "apiid";
    private static final String KEY_HREF = "href";
    private static final String KEY_URL = "url";
    private static final String KEY_OWNER = "owner";

    public static final String TAG = AssetDao.class.getSimpleName();
    private static final String TABLE_NAME = "assets";

    //SQL建表语句
    public static final String CREATION_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_APIID + " TEXT,"
            + KEY_HREF + " TEXT,"
            + KEY_URL + " TEXT,"
            + KEY_OWNER + " TEXT"
            + ")";

    private Context mContext;

    public AssetDao(Context context) {
        this.mContext = context;
    }
}
