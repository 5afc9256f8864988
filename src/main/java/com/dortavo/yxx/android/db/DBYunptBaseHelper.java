/*
 * Keeps a separate SQLite database, yxx_yunpt_other.db, holding one table, index_db, for
 * application entries keyed by mc and appid together. onCreate builds the table when the file is
 * first created. onUpgrade sets the application's update flag, drops the table and rebuilds it
 * empty. IndexColumns supplies the column names used in the CREATE statement and by callers.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortavo.yxx.android.application.IMApplication;

public class DBYunptBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Public handle field. Nothing in this class assigns it.
	 */
	public SQLiteDatabase db;
    public static final int DB_VERSION = 1;
    public static final String DB_OTHER_NAME = "yxx_yunpt_other.db";
    /**
     * This is the same table name as in DBOtherBaseHelper, but it lives in a different database
     * file, so the two tables do not clash.
     */
    public static final String TABLE_NAME_INDEX = "index_db";

    // 应用相关信息
    public static final String CREATE_INDEX_INFO = "create table if not exists index_db("
    		+ IndexColumns.APPID + " varchar(200),"
    		+ IndexColumns.LX + " short,"
    		+ IndexColumns.DKFS + " short,"
    		+ IndexColumns.MC + " varchar(200),"
    		+ IndexColumns.TS + " varchar(200),"
    		+ IndexColumns.MS + " varchar(200),"
    		+ IndexColumns.DZ + " varchar(200),"
    		+ IndexColumns.CS + " varchar(200),"
    		+ IndexColumns.TB + " varchar(200),"
    		+ IndexColumns.PXH + " int,"
    		+ IndexColumns.FL + " varchar(200),"
    		+ IndexColumns.GJZ + " varchar(200),"
    		+ IndexColumns.BZ + " varchar(200),"
    		+ IndexColumns.XTS + " varchar(200),"
    		+ IndexColumns.PTS + " varchar(200),"
    		+ IndexColumns.BBH + " int,"
    		+ IndexColumns.WZ + " varchar(200),"
    		+ IndexColumns.XZDZ + " varchar(200),primary key("
    		+ IndexColumns.MC + "," + IndexColumns.APPID + "))";
    public static interface IndexColumns {

        public static final String APPID = "appid";//appid
        public static final String LX = "lx";//（0普通应用；1链接资源；3扩展）类型
        public static final String DKFS = "dkfs";//打开方式(0本地PC应用；1本地WEB应用；2远程WEB应用)
        public static final String MC = "mc";//名称
        public static final String TS = "ts";//图标
        public static final String MS = "ms";//描述
        public static final String DZ = "dz";//地址
        public static final String CS = "cs";//参数
        public static final String TB = "tb";//图标大
        public static final String PXH = "pxh";//排序号:默认序号
        public static final String FL = "fl";//分类
        public static final String GJZ = "gjz";//关键字
        public static final String BZ = "bz";//备注
        public static final String XTS = "xts";//小图标，类型（扩展）为3时有用
        public static final String PTS = "pts";//平台应用商店
        public static final String BBH = "bbh";//版本号
        public static final String WZ = "wz";//文字，类型（扩展）为3时有用
        public static final String XZDZ = "xzdz";//pc客户端下载地址
    }
    
    public DBYunptBaseHelper(Context context) {
        // The version is passed as the literal 1, not DB_VERSION. onUpgrade runs only when this
        // argument is raised above the version stored in the file.
        super(context, DB_OTHER_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建应用信息table
        db.execSQL(CREATE_INDEX_INFO);
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	IMApplication.getInstance().setUpdate(true);
        // The drop must come before the create, because if not exists would otherwise keep the old
        // table and its old columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX);
        db.execSQL(CREATE_INDEX_INFO);
    }

}
