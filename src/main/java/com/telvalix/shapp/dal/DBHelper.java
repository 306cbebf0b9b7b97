/*
 * Creates and upgrades the SQLite database file behind the dal layer. The table_count table holds
 * per-app click counters and the store table holds saved items. onCreate builds both tables on a
 * fresh install. onUpgrade purges fixed table_count rows and brings older files to the same
 * schema. The requestid column is added by a separate ALTER step in both paths rather than in the
 * CREATE text.
 */
package com.telvalix.shapp.dal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "chshapp.db";

    /**
     * 修改数据库表结构时数据库版本 需要++
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * This statement has no "if not exists", so it runs only from onCreate, where the table cannot
     * exist yet.
     */
    private static final String COUNT_TABLE_CREATE = "create table table_count("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "appid INTEGER DEFAULT 0," + "count INTEGER DEFAULT 0,"
            + "imgtype INTEGER DEFAULT 0," + "appname text," + "imgurl text,"
            + "url text" + ");";

    private static final String STORE_TABLE_CREATE = "create table if not exists store("
            + "uuid integer primary key autoincrement, "
            + "id vachar,"
            + "url vachar,"
            + "title vachar, " +
            "content text, " +
            "typename varchar, date vachar, replyFlag vachar)";

    private static DBHelper mInstance = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates one shared helper; synchronized so concurrent first calls build only one, and
     * the context of later calls is ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(COUNT_TABLE_CREATE);
        db.execSQL(STORE_TABLE_CREATE);
        // requestid is added after creation, and onUpgrade runs the same statement, so fresh and
        // upgraded files get the same column.
        String sql = "ALTER TABLE table_count ADD COLUMN requestid integer;";
        AddColumn(db, sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An SQLException from any step ends the remaining steps without being reported.
        try {
            // Removes table_count rows whose appname equals any of thirteen fixed names.
            db.delete("table_count", "appname= ?", new String[]{"状态查询"});
            db.delete("table_count", "appname= ?", new String[]{"结果反馈"});
            db.delete("table_count", "appname= ?", new String[]{"办理点查询"});
            db.delete("table_count", "appname= ?", new String[]{"法人"});
            db.delete("table_count", "appname= ?", new String[]{"个人"});
            db.delete("table_count", "appname= ?", new String[]{"投资者"});
            db.delete("table_count", "appname= ?", new String[]{"服务热线"});
            db.delete("table_count", "appname= ?", new String[]{"便民地图"});
            db.delete("table_count", "appname= ?", new String[]{"白玉兰助手"});
            db.delete("table_count", "appname= ?", new String[]{"市委领导信箱"});
            db.delete("table_count", "appname= ?", new String[]{"市长之窗"});
            db.delete("table_count", "appname= ?", new String[]{"信箱须知"});
            db.delete("table_count", "appname= ?", new String[]{"办理统计"});

            // "if not exists" makes this a no-op on files that already have the store table.
            db.execSQL(STORE_TABLE_CREATE);
            String sql = "ALTER TABLE table_count ADD COLUMN requestid integer;";
            AddColumn(db, sql);
        } catch (SQLException e) {
        }
    }

    /**
     * Swallows SQLException, so running the ALTER against a table that already has requestid does
     * not abort onCreate or onUpgrade.
     */
    private void AddColumn(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
        }
    }

    /**
     * Removes the database file named DATABASE_NAME through the Context and returns whether it was
     * deleted.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }
}
