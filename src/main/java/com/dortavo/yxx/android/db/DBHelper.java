/*
 * Wraps the SQLite database from DBOtherBaseHelper with insert, query, delete and update helpers,
 * most of them for the msg table. Each method puts the writable database into the inherited db
 * field before using it. insert closes it afterwards. The query methods return open cursors that
 * the caller must close.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBHelper extends DBOtherBaseHelper {
    public DBHelper(Context c) {
        super(c);
    }

    // 插入
    public void insert(ContentValues values,String table) {
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        // 插入表中
        db.insert(table, null, values);
        // 关闭SQLiteDatabase
        db.close();
    }

    // 查询
    public Cursor query(String table) {
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        // 查询获得游标
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        // The cursor reads every row and column of the table; the caller owns it and must close
        // it.
        return cursor;
    }

    //由SQL语句查询
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        db = getWritableDatabase();
        // 查询获得游标
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return cursor;
    }
    public Cursor rawQuery(String sql) {
        db = getWritableDatabase();
        // 查询获得游标
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }
    public void execSQL(String sql){
        db = getWritableDatabase();
        db.execSQL(sql);
    }

    // 删除
    public void del(int id) {
        // del opens a database only when db is null or closed. Otherwise it reuses the open db
        // it currently holds.
        if(db==null || !db.isOpen()){
            // 获取SQLiteDatabase实例
            db = getWritableDatabase();
        }
        // 删除条件
        String whereClause = "id=?";
        // 删除条件参数
        String[] whereArgs = { String.valueOf(id) };
        // 执行删除
        db.delete("msg", whereClause, whereArgs);
    }

    // 修改msg状态
    public void modifyMsgStatus(int status, String id) {
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        // 修改条件
        String sql = "update msg set status = " + status + " where id = ?;";
        // status is an int and is joined into the SQL text; only id is bound. For example, status
        // 2 and id "7" run update msg set status = 2 where id = ? with ? bound to "7".
        db.execSQL(sql, new Object[]{ String.valueOf(id) });
    }

    // 修改msg 操作状态
    public void modifyOpertatus(int status, String id){
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        // 修改条件
        String sql = "update msg set oper_status = " + status + " where id = ?;";
        // Same pattern as modifyMsgStatus, but it sets the oper_status column.
        db.execSQL(sql, new Object[]{ String.valueOf(id) });
    }

    // 查询msg是否存在
    public boolean isEmptyMsg(String id) {
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        String sql = "select * from msg where id=?";
        // String.valueOf turns a null id into the text "null", which is then matched as an
        // ordinary id.
        Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(id) });
        int count = cursor.getCount();
        cursor.close();
        // Returns true when at least one msg row has this id, and false when none does.
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    // 修改msg状态和推送时间
    public void updateMsg(String id, String status, String pushtime) {
        // 获取SQLiteDatabase实例
        db = getWritableDatabase();
        // 修改条件
        String sql = "update msg set status = ?, pushtime = ? where id = ?;";
        // All three values are bound as arguments. A null pushtime becomes the text "null" through
        // String.valueOf.
        db.execSQL(sql, new Object[]{ status, String.valueOf(pushtime), String.valueOf(id) });
    }

}
