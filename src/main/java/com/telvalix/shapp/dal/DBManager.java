/*
 * Data access over the writable SQLite database from DBHelper, serving the table_count click
 * counters and the store table of saved items. Generic helpers run SQL in transactions, update
 * from string maps, test whether rows exist and turn cursors into lists of column-to-string maps.
 * The table-specific methods build their SQL and delegate to these helpers. addCheckNum shows the
 * flow: check finds whether the app name has a row, then either query plus update raises its count
 * or insert creates it with count 1. The db field must be opened by the constructor or by init
 * before any other call.
 */
package com.telvalix.shapp.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvalix.shapp.entity.NewsVO;
import com.telvalix.shapp.entity.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DBManager {

    // 静态对象。
    static DBManager INSTANCE;
    private DBHelper helper;
    /**
     * Opened once and kept for the manager's lifetime; every read and write in this class goes
     * through it.
     */
    private SQLiteDatabase db;

    /**
     * Swaps in a fresh DBHelper instead of the shared one from DBHelper.getInstance.
     */
    public void init(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public DBManager(Context context) {
        this.helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Reuses the first instance and its context; contexts passed on later calls are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new DBManager(context);
        return INSTANCE;
    }

    /**
     * 在事务中执行插入语句。
     *
     * @param sql
     * @param bindArgs
     * @return
     */
    public boolean insert(String sql, Object[] bindArgs) {
        // 开始事务。
        db.beginTransaction();
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction in finally
        // rolls the statement back before false is returned.
        try {
            db.execSQL(sql, bindArgs);
            // 设置事务执行的标识为成功。
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            // 结束事务。
            db.endTransaction();
        }

        return true;
    }

    /**
     * 更新。
     *
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(String table, HashMap<String, String> map,
                      String whereClause, String[] whereArgs) {
        Set<String> ks = map.keySet();
        // 实例化内容值。
        ContentValues values = new ContentValues();
        // Each map entry becomes a string value; an empty map leaves values empty, which
        // SQLiteDatabase.update rejects with an exception.
        if (ks != null && ks.size() > 0)
            for (String k : ks)
                values.put(k, map.get(k));

        // Returns the number of rows changed, 0 when whereClause matches nothing.
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * 根据appid来删除指定项。
     *
     * @param table
     * @param appId
     */
    public void delete(String table, String appId) {

        // Removes every row whose appid equals appId, not just the first.
        db.delete(table, "appid= ?", new String[]{appId});
    }

    /**
     * Returns true when the query throws, so callers treat a failed lookup as "row exists".
     */
    public boolean check(String sql, String[] selectionArgs) {
        try {
            // Only the row count matters; the cursor is closed before the count is judged.
            Cursor cs = db.rawQuery(sql, selectionArgs);
            int cnt = cs.getCount();
            cs.close();

            if (cnt == 0)
                return false;
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    public List<HashMap<String, String>> query(String sql, List<String> cols,
                                               String[] selectionArgs) {

        //执行查询并获得结果集。
        Cursor cs = db.rawQuery(sql, selectionArgs);

        //创建集合。
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        // Each row becomes a map keyed by the names in cols, with every value read as a string; an
        // empty result gives an empty list.
        while (cs.moveToNext()) {
            //创建实体
            HashMap<String, String> item = new HashMap<String, String>();
            // Each name in cols must be a column of the result set, because the index from
            // getColumnIndex is used unchecked.
            for (String col : cols) {
                //根据列名获取表列的索引值。
                int index = cs.getColumnIndex(col);
                //给实体赋值。
                item.put(col, cs.getString(index));
            }
            //集合累计添加项。
            list.add(item);
        }
        cs.close();
        return list;
    }

    public List<HashMap<String, String>> getClickCountMaxApp(int top,
                                                             String apps) {
        // apps is pasted into the SQL as-is, so it must already be a comma-separated list of
        // quoted literals. For example, apps "'A','B'" with top 5 gives "not in('A','B') order by
        // count desc limit 0, 5".
        String sql = String
                .format("select * from table_count where appname not in(%s) order by count desc limit 0, %d ",
                        apps, top);
        List<String> cols = new ArrayList<String>();
        cols.add("appid");
        cols.add("imgtype");
        cols.add("appname");
        cols.add("imgurl");
        cols.add("url");
        cols.add("count");
        // requestid exists only through DBHelper's ALTER TABLE step.
        cols.add("requestid");
        return query(sql, cols, null);
    }

    /**
     * 查询所有发生重复的数据。
     *
     * @return
     */
    public List<HashMap<String, String>> getRepeateList() {
        List<String> cols = new ArrayList<String>();
        cols.add("_id");
        cols.add("appname");
        // One row per appname that appears more than once, carrying the smallest _id of that
        // group.
        return query(
                "select min(_id) as _id,appname from table_count group by appname having count(appname)>1",
                cols, null);
    }

    public int addCheckNum(String appId, String appName, String imgUrl,
                           String url, int requestId) {
        int n = 0;
        // A name that check reports as present is updated; otherwise a new row is inserted.
        if (check("select * from table_count where appname=?",
                new String[]{appName})) {
            List<String> cols = new ArrayList<String>();
            cols.add("count");
            cols.add("appid");

            List<HashMap<String, String>> rows = query(
                    "select * from table_count where appname=?", cols,
                    new String[]{appName});
            if (rows != null && rows.size() > 0)
                for (HashMap<String, String> row : rows) {
                    // Example: a stored count of 4 is written back as 5, and appid, imgurl, url
                    // and requestid are overwritten with the arguments.
                    int count = Integer.parseInt(row.get("count"));
                    String row_appId = row.get("appid");
                    System.out.println("appId =" + appId + "::count=" + count);

                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("count", (count + 1) + "");
                    values.put("appid", appId);
                    values.put("appname", appName);
                    values.put("imgurl", imgUrl);
                    values.put("url", url);
                    // The row is located by its stored appid, so a new appId is applied; n ends as
                    // the row count from the last update in the loop.
                    values.put("requestid", requestId + "");
                    // 使用 app_id更新.
                    n = update("table_count", values, "appid=?",
                            new String[]{row_appId});
                }
            else
                n = 0;
        } else {
            int imgType = 0;
            // A non-empty url sets imgtype to 1, otherwise it stays 0; new rows start at count 1.
            if (url != null && url.length() != 0)
                imgType = 1;
            // 增加 click 。
            boolean inserted = insert("insert into table_count "
                    + "(appid,count,imgtype,appname,imgurl,url,requestid) values "
                    + "(?,?,?,?,?,?,?) ",
                    new String[]{appId, 1 + "", imgType + "", appName,
                            imgUrl, url, requestId + ""});
            if (inserted)
                n = 1;
            else
                n = 0;
        }
        // 1 after an insert, the update's row count, or 0 when nothing was written.
        return n;
    }

    /**
     * 删除存在的重复项。
     */
    public void deleteRepeate() {
        try {
            // The scalar subquery yields the max _id of the first duplicated group SQLite returns,
            // so each call removes at most one row; exceptions are ignored.
            db.delete("table_count", "_id=(select max(_id) from table_count group by appname having count(appname)>1)", new String[0]);
        } catch (Exception e) {
        }
    }


    /**
     * Returns false both when no row exists and when the query fails.
     */
    public boolean checkstore(String id) {
        try {
            Cursor cs = db.rawQuery("SELECT * FROM store where id=?", new String[]{id});
            int cnt = cs.getCount();
            cs.close();

            if (cnt == 0)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Same existence test, narrowed to id and typename together.
     */
    public boolean checkstore(String id, String cat) {
        try {
            Cursor cs = db.rawQuery("SELECT * FROM store where id=? and typename=?", new String[]{id, cat});
            int cnt = cs.getCount();
            cs.close();

            if (cnt == 0)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same existence test, by exact title match.
     */
    public boolean checkstorebytitle(String title) {
        try {
            Cursor cs = db.rawQuery("SELECT * FROM store where title=?", new String[]{title});
            int cnt = cs.getCount();
            cs.close();

            if (cnt == 0)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Copies id, url, title and typename; content, date and replyFlag are stored as empty strings.
     */
    public boolean add(NewsVO info) {
        Store store = new Store();
        store.id = info.getId();
        store.url = info.getUrl();
        store.title = info.getTitle();
        store.date = "";
        store.content = "";
        store.typename = info.getTypeName();
        store.replyFlag = "";

        return add(store);

    }

    public boolean add(Store info) {
        //开始事务。
        db.beginTransaction();
        try {

            // The leading null lets SQLite assign uuid; the remaining values must follow the
            // column order id, url, title, content, typename, date, replyFlag, and Store.type is
            // not written.
            db.execSQL("INSERT INTO store VALUES(null, ?, ?, ?,?,?,?,?)",
                    new Object[]{
                            info.id,
                            info.url,
                            info.title,
                            info.content,
                            info.typename,
                            info.date,
                            info.replyFlag});

            //设置事务执行的标识为成功。
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failed insert is rolled back by endTransaction in finally before false returns.
            return false;
        } finally {
            //结束事务。
            db.endTransaction();
        }

        return true;
    }

    /**
     * 根据id删除
     *
     * @param id
     */
    public void deleteStore(String id) {
        // Deletes every saved row with this id, across all typenames.
        db.delete("store", "id= ?", new String[]{id});
    }

    public void deleteStore(String id, String cat) {
        // Deletes only the rows that match both id and typename.
        db.delete("store", "id=? and typename=?", new String[]{id, cat});
    }

    /**
     * 查询最近N条消息列表
     *
     * @param offset
     * @param pagecount
     * @return
     */
    public List<HashMap<String, String>> getStore(int offset, int pagecount) {
        // Newest first by uuid: offset 20 with pagecount 10 returns the 21st through 30th most
        // recent rows.
        String sql = String
                .format("select * from store order by uuid desc limit %d, %d ",
                        offset,
                        pagecount);

        // Only these four columns are copied into each map.
        List<String> cols = new ArrayList<String>();
        cols.add("id");
        cols.add("title");
        cols.add("url");
        cols.add("typename");
        return query(sql, cols, null);
    }
}
