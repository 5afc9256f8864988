package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * Helper for the "msg" table and generic table access. Most methods reassign the inherited db
 * field with a freshly obtained writable database.
 */
public class TongZhiDBHelper extends DBOtherBaseHelper {


    private static TongZhiDBHelper sInstance;

    public TongZhiDBHelper(Context context) {
        super(context);
    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public static synchronized TongZhiDBHelper getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one shared instance.
        if (sInstance == null) {
            sInstance = new TongZhiDBHelper(context);
        }
        return sInstance;
    }

    /**
     * 存放消息
     * @param value
     */
    public void insert(ContentValues value){
        db = this.getWritableDatabase();
        db.insert("msg", null, value);
        db.close();
    }

    public void insert(ContentValues value, String tableName) throws Exception, Error {
        db = this.getWritableDatabase();
        db.insert(tableName, null, value);
        db.close();
    }

    /**
     * Returns every row and column of the table; the caller owns the cursor and must close it.
     */
    public Cursor query(String tableName) {
        db = getWritableDatabase();
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        return c;
    }

    public Cursor rawQuery(String sql, String[] scolumns) {
        db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, scolumns);
        return c;
    }

    public Cursor rawQuery(String sql) {
        db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    public void execSQL(String sql) {
        db = getWritableDatabase();
        db.execSQL(sql);
    }

    public void del(int id) {
        if (db == null)
            db = this.getWritableDatabase();
        // The int id becomes a string to bind to the "id=?" placeholder.
        db.delete("msg", "id=?", new String[] { id + "" });
    }

    /**
     * 更新消息发送状态
     * @param status
     * @param id
     */
    public void modifyMsgStatus(int status, String id){
        db = getWritableDatabase();
        String sql = "update msg set status = " + status + " where id = ?;";
        db.execSQL(sql, new Object[] { String.valueOf(id) });
    }

    /**
     * 更新消息操作状态
     * @param status
     * @param id
     */
    public void modifyOpertatus(int status, String id){
        db = getWritableDatabase();
        String sql = "update msg set oper_status = " + status + " where id = ?;";
        db.execSQL(sql, new Object[] { String.valueOf(id) });
    }

    /**
     * 查询消息是否存在
     * @param packetId
     * @return
     */
    public boolean isEmptyMsg(String packetId){
        // Returns true when a row with this id exists, despite the method name. It also logs the
        // first matching row.
        db = getWritableDatabase();
        String sql = "select * from msg where id=?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(packetId) });

        boolean flag = false;

        if (cursor.getCount() > 0){
            flag = true;
            cursor.moveToNext();

            Log.e("张三添加tongzhidbhelper", "id:" + cursor.getString(cursor.getColumnIndex("id"))
                    + ", userid:" + cursor.getString(cursor.getColumnIndex("userId"))
                    + ", msgtype:" + cursor.getInt(cursor.getColumnIndex("msgtype"))
                    + ", appid:" + cursor.getString(cursor.getColumnIndex("appid")));
        }
        return flag;
    }

    /**
     * 消息的修改
     * @param id
     * @param status
     * @throws Exception
     */
    public void updateMsg(String id, String status, String pushtime) throws Exception {
        db = getWritableDatabase();
        String sql = "update msg set status = " + status + ", pushtime = ? where id = ?;";
        db.execSQL(sql, new Object[] { String.valueOf(pushtime), String.valueOf(id) });
    }

    /**
     * 消息的修改
     * @param id
     * @param status
     * @param ty
     * @throws Exception
     */
    public void updateMsg(String id, String status, String pushtime, int ty) throws Exception {
        db = getWritableDatabase();
        String sql = "update msg set status = " + status + ", pushtime = ?, msgtype = " + ty + " where id = ?;";
        db.execSQL(sql, new Object[] { String.valueOf(pushtime), String.valueOf(id) });
    }

    /**
     * 获取对应未读消息的条数
     * @param msgType
     */
    public int getNoReadNum(String userId, String appId, int msgType){
        int noReadNums = 0;

        // Only rows with status=6 are counted, and only for this user, app and message type.
        String sql = "select * from msg where userId=? and appid=? and msgtype=" + msgType + " and status=6";
        Cursor cursor = rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(appId) });

        int size = cursor.getCount();

        noReadNums = size;

        return noReadNums;
    }

}
