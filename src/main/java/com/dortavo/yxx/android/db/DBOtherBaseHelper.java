/*
 * Defines the schema of the local SQLite database yxx_other.db and opens it through Android's
 * SQLiteOpenHelper. Most tables have a table-name constant, a CREATE statement built by joining
 * column-name constants from a nested interface, and that interface, which callers can use to name
 * the same columns in queries. onCreate runs the CREATE statements on a new database file.
 * onUpgrade runs when the stored version is below DB_VERSION: it sets the application's update
 * flag, drops the tables by name and recreates them, so the rows held in those tables are lost.
 * clearDB reuses or opens the shared writable handle and empties the msg table.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortavo.yxx.android.application.IMApplication;

/**
 * Only the schema lives here. The two callbacks receive their database from SQLiteOpenHelper, and
 * the class only opens a database itself in clearDB.
 */
public class DBOtherBaseHelper extends SQLiteOpenHelper
{

	/**
	 * Public shared handle, filled lazily by clearDB on first use. onCreate and onUpgrade work on
	 * their own parameter of the same name, not on this field.
	 */
	public SQLiteDatabase db;

    /**
     * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open
     * call onUpgrade, which drops every table it names and rebuilds them empty.
     */
    public static final int DB_VERSION = 30;
    /**
     * The database file name, resolved under the app's database directory by the helper's context.
     */
    public static final String DB_OTHER_NAME = "yxx_other.db";
    public static final String TABLE_NAME_INDEX = "index_db";
    public static final String TABLE_NAME_TAPP_LOG = "tapp_log";
    public static final String TABLE_NAME_DYTC = "dytc";
    public static final String SETDOWNLOAD = "setdownload";
    public static final String SETUPLOAD = "setupload";
    /**
     * Plain int status codes 0 to 3. Any code that stores or compares these values should use the
     * constants so they stay in step.
     */
    public static final int UNDO = 0;// 校验
    public static final int FAIL = 1;
    public static final int SUCCESS = 2;
    public static final int OTHER_TYPE = 3;

    // 应用相关信息
    public static final String CREATE_INDEX_INFO = "create table if not exists index_db("
    		+ IndexColumns.ID
            + " varchar(30),"
            + IndexColumns.ICON
            + " varchar(100),"
            + IndexColumns.ICONPATH
            + " varchar(60),"
            + IndexColumns.TITLE
            + " varchar(60),"
            + IndexColumns.ACT
            + " varchar(100),"
            + IndexColumns.URL
            + " varchar(100),"
            + IndexColumns.USERID
            + " varchar(20),"
            + IndexColumns.APPID
            + " varchar(20),"
            + IndexColumns.VERSION
            + " int,"
            + IndexColumns.PXH
            + " short,"
            + IndexColumns.TY
            + " short,"
            + IndexColumns.ZT
            + " short,primary key("
            + IndexColumns.ID
            +","+IndexColumns.USERID+","+IndexColumns.APPID
            +"))";
    
    // 推送消息表
    public static final String TABLE_NAME_MSG = "msg";
    /**
     * id is a not-null text primary key, so inserting a message whose id already exists fails
     * unless the caller picks a replace or ignore conflict mode. SQLite does not enforce varchar
     * lengths, so msgcenter can hold more than 1000 characters.
     */
    public static final String CREATE_MSG_INFO = "create table if not exists "
            + TABLE_NAME_MSG
            + "("
            + MsgColumns.ID
            + " varchar(50) primary key not null,"
            + MsgColumns.MSG_TYPE
            + " int,"
            + MsgColumns.MSG_TITLE
            + " varchar(60),"
            + MsgColumns.MSG_CENTER
            + " varchar(1000),"
            + MsgColumns.PUSHTIME
            + " varchar(20),"
            + MsgColumns.MSG_UPDATATIME
            + " varchar(20),"
            + MsgColumns.TARGET
            + " varchar(36),"
            + MsgColumns.URL
            + " varchar(120),"
            + MsgColumns.APP_ID
            + " varchar(36),"
            + MsgColumns.USER_ID
            + " varchar(36),"
            + MsgColumns.STATUS
            + " int,"
            + MsgColumns.OPER_STATUS
            + " int,"
            + MsgColumns.USE_STATUS
            + " int" + ")";
    /**
     * Column names for the msg table. They are the strings used both in CREATE_MSG_INFO and by
     * callers.
     */
    public static interface MsgColumns {
        public static final String ID = "id";
        public static final String MSG_TYPE = "msgtype";
        public static final String MSG_TITLE = "msgtitle";
        public static final String MSG_CENTER = "msgcenter";
        public static final String PUSHTIME = "pushtime";
        public static final String MSG_UPDATATIME = "msgupdatatime";
        public static final String TARGET = "target";
        public static final String URL = "url";
        public static final String APP_ID = "appid";
        /**
         * SQLite matches column names without regard to case, so userId here and userid in other
         * tables name their columns the same way in queries.
         */
        public static final String USER_ID = "userId";
        public static final String STATUS = "status";
        public static final String OPER_STATUS = "oper_status";
        public static final String USE_STATUS = "usestatus";

    }
    
    // 公告表字段
    public static interface NoticeColumns {
        /**
         * Maps the notice fields onto the same column strings as MsgColumns (msgtype, msgtitle,
         * msgcenter and so on), but has no oper_status entry. No CREATE statement in this class
         * uses this interface.
         */
        public static final String ID = "id";
        public static final String NOTICE_TYPE = "msgtype";
        public static final String NOTICE_TITLE = "msgtitle";
        public static final String NOTICE_CENTER = "msgcenter";
        public static final String PUSHTIME = "pushtime";
        public static final String NOTICE_UPDATATIME = "msgupdatatime";
        public static final String TARGET = "target";
        public static final String URL = "url";
        public static final String APP_ID = "appid";
        public static final String USER_ID = "userId";
        public static final String STATUS = "status";
        public static final String USE_STATUS = "usestatus";
    }

    
    // 公告目录表字段
    public static interface NoticeDirectoryColumns {
        /**
         * No table in this class is created from these names. They only name columns for queries
         * built elsewhere.
         */
        public static final String ID = "id";
        public static final String NOTICE_TYPE = "noticetype";
        public static final String NAME = "name";
        public static final String LAST_NOTICE = "lastnotice";
        public static final String LAST_NOTICE_TIME = "lastnoticetime";
        public static final String APP_ID = "appid";
        public static final String USER_ID = "userId";
    }

    
    //应用目录表字段
    public static interface IndexColumns {

        /**
         * index_db has the composite primary key (id, userid, appid). The same id may appear once
         * for each user and app pair, and an insert repeating all three values conflicts.
         */
        public static final String ID = "id";
        public static final String ICON = "icon";
        public static final String TITLE = "title";
        /**
         * The column is called icondb, not iconpath, so queries must go through the constant.
         */
        public static final String ICONPATH="icondb";
        public static final String ACT = "act";
        public static final String URL = "url";
        public static final String USERID = "userid";
        public static final String APPID = "appid";
        public static final String VERSION = "version";
        /**
         * ty, pxh and zt are declared short. SQLite gives that type name NUMERIC affinity, so
         * numeric text stored there is converted to a number.
         */
        public static final String TY = "ty";
        public static final String PXH = "pxh";
        public static final String ZT = "zt";
    }
    
    
    
    // 第三方应用日志表
    public static final String CREATE_TAPP_LOG_INFO = "create table if not exists tapp_log"
            + "("
            + TappLogColumns.ID
            + " varchar2(32) primary key not null,"
            + TappLogColumns.USER_ID
            + " varchar2(32) not null,"
            + TappLogColumns.APP_ID
            + " varchar2(32) not null,"
            + TappLogColumns.MODULE
            + " varchar2(36),"
            + TappLogColumns.FUNC
            + " varchar2(36),"
            + TappLogColumns.OPER
            + " number(4)  not null,"
            + TappLogColumns.OPER_TY
            + " varchar2(48),"
            + TappLogColumns.OPER_OBJ
            + " varchar2(128),"
            + TappLogColumns.OPER_TIME
            + " timestamp  not null,"
            + TappLogColumns.ZT
            + " number(4),"
            + TappLogColumns.SYNCTIME + " timestamp" + ")";
    /**
     * tapp_log uses Oracle-style type names. SQLite gives varchar2 TEXT affinity and gives
     * number(4) and timestamp NUMERIC affinity. id, userId, appid, oper and opertime are not null,
     * so an insert missing any of them fails.
     */
    public static interface TappLogColumns {
        public static final String ID = "id";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String MODULE = "module";
        public static final String FUNC = "func";
        public static final String OPER = "oper";
        public static final String OPER_TY = "operty";
        public static final String OPER_OBJ = "operobj";
        /**
         * Declared timestamp not null. SQLite keeps whatever value is supplied, text or number,
         * but the column cannot be left out.
         */
        public static final String OPER_TIME = "opertime";
        public static final String ZT = "zt";
        public static final String SYNCTIME = "synctime";
    }


    
    //学生个人课程表
    // 课表数据
    public static final String STUDENT_XSKCB_TABLE_NAME = "xskcb";
    
    /**
     * id is an autoincrement integer key, so the caller never supplies it. xdh, xxh, njh, bjh,
     * kcbmz and xz are not null, so every insert must provide all six.
     */
    public static final String CREATE_STUDENT_INFO = "create table if not exists "
            + STUDENT_XSKCB_TABLE_NAME
            +"( "
            + StudentXskcbColumns.ID
            +" integer  primary key autoincrement,"
            + StudentXskcbColumns.XDH
            + " int(4) not null,"
            + StudentXskcbColumns.XXH
            + " int(4) not null,"
            + StudentXskcbColumns.NJH
            + " int(4) not null,"
            + StudentXskcbColumns.BJH
            + " int(4) not null,"
            + StudentXskcbColumns.KCBMZ
            + "  varchar not null,"
            + StudentXskcbColumns.XZ
            + "  int(4) not null,"
            + StudentXskcbColumns.CJR
            + " varchar,"
            + StudentXskcbColumns.CJSJ
            + " varchar,"
            + StudentXskcbColumns.USER_ID
            + " varchar,"
            + StudentXskcbColumns.XML + " varchar" + ")";
   /**
    * Column names for the xskcb table. Both CREATE_STUDENT_INFO and queries use them.
    */
   public static interface StudentXskcbColumns {
        public static final String ID = "id";
        
        /**
         * int(4) is only a type name to SQLite. It gives INTEGER affinity but no range limit.
         */
        public static final String XDH = "xdh";

        public static final String XXH = "xxh";

        public static final String NJH = "njh";

        public static final String BJH = "bjh";

        public static final String XZ = "xz";
        
        public static final String KCBMZ = "kcbmz";

        public static final String CJR = "cjr";

        public static final String CJSJ = "cjsj";

        public static final String USER_ID = "userid";
        
        public static final String XML = "xml"; // typed="normal"的节点
    }
   
   
   
    //题生资源表
    public static final String TABLE_NAME_TISHENG = "tstable";
    
    /**
     * cs defaults to 0 when an insert leaves it out. The tabs and runs of spaces inside the SQL
     * are only whitespace to the parser.
     */
    public static final String CREATE_TISHENG_INFO = "create table if not exists "
            + TABLE_NAME_TISHENG
            +"("
            + TishengColumns.ID
            +" integer  primary key autoincrement,"
            + TishengColumns.KEY
            + " \tvarchar(36),"
            + TishengColumns.BT
            + "      varchar(36),"
            + TishengColumns.CS
            + "      int(2) default 0,"
            + TishengColumns.USER_ID
            + "  varchar(36),"
            + TishengColumns.LXJCJID + " varchar(100)" + ") ";
   /**
    * Column names for tstable. lxjcjid and key also appear in TishengDetailColumns.
    */
   public static interface TishengColumns {
        public static final String ID = "id";
        
        public static final String KEY = "key";

        public static final String BT = "bt";

        public static final String CS = "cs";

        public static final String USER_ID = "userid";
        
        public static final String LXJCJID = "lxjcjid";
    }
    
    
    
    // 题目资源
    public static final String TABLE_NAME_TISHENG_DETAIL = "tsdetailtable";
    
    // 建表语句中的表名为 tsdetailtableid，与 TABLE_NAME_TISHENG_DETAIL 不同
    public static final String CREATE_TISHENG_DETAIL_INFO = "create table if not exists tsdetailtableid"
            +"("
            + TishengDetailColumns.ID
            +" integer  primary key autoincrement,"
            +TishengDetailColumns.LXJCJID
            +" \tvarchar(100),"
            + TishengDetailColumns.KEY
           + " \tvarchar(20),"
            + TishengDetailColumns.USER_ID
            + "  varchar(36),"
            + TishengDetailColumns.ZYLX
            + "     varchar(20),"
            + TishengDetailColumns.STH
            + "     varchar(20),"
            + TishengDetailColumns.FS
            + "     varchar(20),"
            + TishengDetailColumns.KGDA
            + "    varchar(100),"
            + TishengDetailColumns.TMJX
            + "    varchar(100),"
            + TishengDetailColumns.PXH
            + "    varchar(100),"
            + TishengDetailColumns.ZDDA
            +"     varchar(100)"+") ";
   /**
    * Shares the lxjcjid, key and userid column names with TishengColumns, which lets rows in the
    * two tables be matched on those values.
    */
   public static interface TishengDetailColumns {
        public static final String ID = "id";
        
        public static final String LXJCJID = "lxjcjid";

        public static final String KEY = "key";

        public static final String USER_ID = "userid";

        public static final String ZYLX = "zylx";
        
        public static final String STH = "sth";

        public static final String FS = "fs";
        
        public static final String KGDA = "kgda";

        public static final String TMJX = "tmjx";

        public static final String PXH = "pxh";
        
        public static final String ZDDA = "zdda";
    }
    
    
    
    
    // 聊天历史记录
    public static final String TABLE_NAME_CHAT = "chattable";
    /**
     * A bare word after DEFAULT is taken by SQLite as a text value, so rows inserted without
     * packedId get noPackedId. senderId, userId and friendId use COLLATE NOCASE, so equality and
     * ordering on them ignore ASCII letter case. long(20) columns get NUMERIC affinity.
     */
    public static final String CREATE_CHAT_INFO = "create table if not exists "
            + TABLE_NAME_CHAT
            + "("
            + ChatColumns.ID
            + " integer  primary key autoincrement,"
            + ChatColumns.PACKED_ID
            + " varchar(120) default noPackedId,"
            + ChatColumns.SENDER_ID
            + " \tvarchar(36) COLLATE NOCASE,"
            + ChatColumns.CONTENT
            + "      varchar(2048),"
            + ChatColumns.CHATTIME
            + "    long(20), "
            + ChatColumns.SERVERTIME
            + "   long(20), "
            + ChatColumns.USER_ID
            +"       varchar(36) COLLATE NOCASE,"
            + ChatColumns.APP_ID
            + "        varchar(36),"
            + ChatColumns.FRIEND_ID
            +"     varchar(36) COLLATE NOCASE,"
            + ChatColumns.PATH
            + "         varchar(300) null,"
            + ChatColumns.OBJ_ID
            + "        varchar(100) null,"
            + ChatColumns.FILE_SIZE
            + "        long(20) default 0,"
            + ChatColumns.IS_UPLOAD
            + "     int(2) default 0,"
            + ChatColumns.IS_DOWNLOAD
            + "   int(2) default 0,"
            + ChatColumns.SESSION_TYPE
            + " int(2)  default 0 ,"
            + ChatColumns.SEND_STATUS
            + "   short default 1,"
            + ChatColumns.VOICETIME
            + "    int(3) default 0,"
            + ChatColumns.IS_SHOW_HZ
            + " int(2) default 0 ,"
            + ChatColumns.IS_RECEIVE_MSG
            + " int(2) default 0 )";
    /**
     * Column names for chattable. Several columns have defaults in CREATE_CHAT_INFO, so inserts
     * may leave those columns out.
     */
    public static interface ChatColumns {

        public static final String ID = "id";
        public static final String PACKED_ID = "packedId";

        public static final String SENDER_ID = "senderId";
        // 消息内容
        public static final String CONTENT = "content";
        public static final String CHATTIME = "chattime";
        // 未与IM相关的app消息，此时间为接收时间
        public static final String SERVERTIME = "servertime";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        // 聊天的是IM的好友时，用于个人的关键字
        public static final String FRIEND_ID = "friendId";
        public static final String PATH = "path";
        public static final String OBJ_ID = "objid";
        /**
         * fileSize defaults to 0. isUpload and isDownload also default to 0.
         */
        public static final String FILE_SIZE = "fileSize";
        public static final String IS_UPLOAD = "isUpload";
        public static final String IS_DOWNLOAD = "isDownload";
        /**
         * session_type defaults to 0 and voicetime to 0. sendStatus defaults to 1, not 0.
         */
        public static final String SESSION_TYPE = "session_type";
        public static final String SEND_STATUS = "sendStatus";//0:新发; 1：成功发送（服务器已接收）;2:发送失败
        public static final String VOICETIME = "voicetime";
        public static final String IS_SHOW_HZ = "isShowHz";
        public static final String IS_RECEIVE_MSG = "isReceiveMsg";
    }

    // 会话
    public static final String TABLE_NAME_SESSION = "session";
    /**
     * newMsgCount and isDelete default to 0, so a newly inserted session has no unread count and
     * is not marked deleted unless the caller sets them.
     */
    public final static String CREATE_SESSION_INFO = "create  table if not exists "
            + TABLE_NAME_SESSION
            + "("
            + SessionColumns.ID
            + " integer primary key autoincrement,"
            + SessionColumns.TY
            + " short,"
            + SessionColumns.SENDER_ID
            + " varchar(60),"
            + SessionColumns.CONTENT
            + " varchar,"
            + SessionColumns.SJ
            + " varchar(20),"
            + SessionColumns.ZT
            + " short,"
            + SessionColumns.FRIEND_ID
            + " varchar(36),"
            + SessionColumns.APP_ID
            + " varchar(36),"
            + SessionColumns.USER_ID
            + " varchar(36),"
            + SessionColumns.NEW_MSG_COUNT
            + " int DEFAULT 0,"
            + SessionColumns.IS_DELETE
            + " int DEFAULT 0"
            +")";
    public static interface SessionColumns {
        public static final String ID = "id";
        public static final String TY = "ty";// 会话类型
        public static final String SENDER_ID = "senderid";
        public static final String CONTENT = "content";// 摘要
        /**
         * sj is declared varchar and so has TEXT affinity. Ordering by it is string order, which
         * follows time order only if every value uses one fixed-width format.
         */
        public static final String SJ = "sj";
        public static final String ZT = "zt";// 0:已读，1：未读
        public static final String FRIEND_ID = "friendid";// 接受者或好友id
        public static final String APP_ID = "appid";// 应用id
        public static final String USER_ID = "userId";// 当前用户id
        public static final String NEW_MSG_COUNT = "newMsgCount";// 群未读消息个数(0:无未读消息，>0:未读消息数目)
        public static final String IS_DELETE = "isDelete";// 判断删除的会话 0增加 1删除
    }
    
    //发送作业记录会话
    public static final String TABLE_NAME_SEND_ZY = "send_zy";
    /**
     * classId is declared short, which gives NUMERIC affinity. isDelete defaults to 0.
     */
    public final static String CREATE_SEND_BY_INFO = "create  table if not exists "
            + TABLE_NAME_SEND_ZY
            +"("
            + SendZyColumns.ID
            + " integer primary key autoincrement,"
            + SendZyColumns.CLASS_ID
            + " short,"
            + SendZyColumns.CLASS_NAME
            + " varchar(100),"
            + SendZyColumns.DAY
            + " varchar,"
            + SendZyColumns.APP_ID
            + " varchar(136),"
            + SendZyColumns.USER_ID
            + " varchar(136),"
            + SendZyColumns.IS_DELETE
            + " int DEFAULT 0" + ")";
    public static interface SendZyColumns {
        public static final String ID = "id";
        public static final String CLASS_ID = "classId";// 班级id
        public static final String CLASS_NAME = "className";
        public static final String DAY = "day";// 上一次点击的时间
        public static final String APP_ID = "appId";// 发送作业对应的app ID
        public static final String USER_ID = "userId";// 当前用户id
        public static final String IS_DELETE = "isDelete";// 删除班级
    }
    /**
     * dytc is keyed on id alone, so a second insert with the same id conflicts. jg is declared
     * double, which gives REAL affinity.
     */
    public static final String CREATE_DYTC_INFO = "create table if not exists dytc("
    	+DyTcColumn.ID
        + " varchar(30),"
        + DyTcColumn.sxh
        + " int ,"
        + DyTcColumn.xxh
        + " int,"
        + DyTcColumn.mc
        + " varchar(60),"
        + DyTcColumn.kmh
        + " varchar(30),"
        + DyTcColumn.jg
        + " double,"
        + DyTcColumn.qx
        + " int,"
        + DyTcColumn.cs
        + " int,"
        + DyTcColumn.zt
        + " int,"
        + DyTcColumn.pxh
        + " int,"
        + DyTcColumn.ms
        + " varchar(100),"
        + DyTcColumn.cjsj
        + " varchar(30),"
        + DyTcColumn.crj
        + " varchar(30),"
        + DyTcColumn.xgsj
        + " varchar(30),"
        + DyTcColumn.xgr
        + " varchar(30),"
        + DyTcColumn.cateid
        + " varchar(30)," + "primary key(" +DyTcColumn.ID + "))";
    /**
     * These constants are mostly lower-case, unlike the other interfaces. Their values are the
     * column names used in CREATE_DYTC_INFO.
     */
    public static interface DyTcColumn {
    	public static final String ID="id";
    	public static final String sxh="sxh";
    	public static final String xxh="xxh";
    	public static final String mc="mc";
    	public static final String kmh="kmh";
        public static final String jg = "jg";
        public static final String qx = "qx";
        public static final String cs = "cs";
        public static final String zt = "zt";
        public static final String pxh = "pxh";
        public static final String ms = "ms";
        public static final String cjsj = "cjsj";
        public static final String crj = "crj";
        public static final String xgsj = "xgsj";
        public static final String xgr = "xgr";
        public static final String cateid = "cateid";
    }

    // 离线语音相关内容
    public static final String TABLE_NAME_FZ_UPLOAD_VOICE_FILE = "FzUploadVoiceFile";
	/**
	 * FzUploadVoiceFile has an autoincrement id. voice_length is stored as text (varchar(10)),
	 * while upload_state is an integer column.
	 */
	public static final String CREATE_FZ_UPLOAD_VOICE_FILE_INFO = "create  table if not exists "
            + TABLE_NAME_FZ_UPLOAD_VOICE_FILE
            +"("
            + FzUploadVoiceFileColumns.ID
            + " integer primary key autoincrement,"
            + FzUploadVoiceFileColumns.CREATE_TIME_STR
            + " varchar(20),"
            + FzUploadVoiceFileColumns.UPLOAD_STATE
            + " integer,"
            + FzUploadVoiceFileColumns.VOICE_LENGTH
            + " varchar(10),"
            + FzUploadVoiceFileColumns.VOICE_NAME
            + " varchar(100),"
            + FzUploadVoiceFileColumns.VOICE_URL
            + " varchar(500)," 
            + FzUploadVoiceFileColumns.DOC_ID
            + " varchar(500)," 
            + FzUploadVoiceFileColumns.USER_ID
            + " varchar(36)" 
            + ")";
    public static interface FzUploadVoiceFileColumns {
        public static final String ID = "id";
        public static final String CREATE_TIME_STR = "create_time_str";
        /**
         * Integer upload state. The class gives no named values for it, and callers could use the
         * status constants declared above.
         */
        public static final String UPLOAD_STATE = "upload_state";
        public static final String VOICE_LENGTH = "voice_length";
        public static final String VOICE_NAME = "voice_name";
        public static final String VOICE_URL = "voice_url";
        public static final String DOC_ID= "docId";
        public static final String USER_ID = "userId";
    }
    
    /**
     * Passing null uses the default cursor factory. The file is not opened here, so onCreate or
     * onUpgrade runs only on the first getWritableDatabase or getReadableDatabase call.
     */
    public DBOtherBaseHelper(Context context) {
        super(context, DB_OTHER_NAME, null, DB_VERSION);
    }
    
    /**
     * Opens the writable database on the first call and keeps it in db, so later calls reuse the
     * same handle. A delete with a null where clause removes every row of msg.
     */
    public void clearDB() {
        if (db == null)
            db = getWritableDatabase();
        // Any exception from the delete is swallowed. The caller gets no signal, and the msg table
        // keeps its rows.
        try {
            db.delete(TABLE_NAME_MSG, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * SQLiteOpenHelper calls this once for a new file, inside a transaction, so a failing
     * statement rolls back the whole schema. Each statement uses if not exists, so one that is run
     * again does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建应用信息table
        db.execSQL(CREATE_INDEX_INFO);
        
     // 创建推送消息table
        db.execSQL(CREATE_MSG_INFO);
        
     // 创建第三方应用日志table
        db.execSQL(CREATE_TAPP_LOG_INFO);
        
        //创建学生个人课程表
        db.execSQL(CREATE_STUDENT_INFO);
        
        // Creates tstable, the parent set of records for the detail table built next.
        db.execSQL(CREATE_TISHENG_INFO);
        
        // Creates the detail table under the name written in CREATE_TISHENG_DETAIL_INFO.
        db.execSQL(CREATE_TISHENG_DETAIL_INFO);
        
        // 创建聊天历史信息表
        db.execSQL(CREATE_CHAT_INFO);
        
        // 创建SESSION表
        db.execSQL(CREATE_SESSION_INFO);
        
        // Creates the send_zy table.
        db.execSQL(CREATE_SEND_BY_INFO);
        
        // 创建dytc table
        db.execSQL(CREATE_DYTC_INFO);
        
        // Creates FzUploadVoiceFile, which holds voice files and their upload state.
        db.execSQL(CREATE_FZ_UPLOAD_VOICE_FILE_INFO);
    }

    /**
     * oldVersion and newVersion are not read, so any version step gives the same full rebuild.
     * Every table this method drops comes back empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The flag is set before any table is touched. It stays set even if a later statement
        // throws and the upgrade transaction rolls back.
        IMApplication.getInstance().setUpdate(true);
        // Each DROP must come before its CREATE. Because the CREATE statements use if not exists,
        // an old table left in place would keep its old columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHAT);
        
        // Drops the index_db table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX);
        
        // Drops the session table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SESSION);
        
        // Drops the msg table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MSG);
               
        // Drops tapp_log.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TAPP_LOG);
        
        // Drops xskcb.
        db.execSQL("DROP TABLE IF EXISTS " + STUDENT_XSKCB_TABLE_NAME);
        
        // Drops tstable.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TISHENG);
        
        // Drops the table named by TABLE_NAME_TISHENG_DETAIL.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TISHENG_DETAIL);
        
        // Drops send_zy.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SEND_ZY);
        
        // Drops dytc.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DYTC);
        
        // Drops FzUploadVoiceFile.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FZ_UPLOAD_VOICE_FILE);
        
        // The rebuild order differs from onCreate. No statement declares a foreign key, so the
        // order of creation does not matter.
        db.execSQL(CREATE_CHAT_INFO);

        // 创建SESSION表
        db.execSQL(CREATE_SESSION_INFO);
        
        // Recreates index_db with its composite key.
        db.execSQL(CREATE_INDEX_INFO);
        
        // Recreates the msg table.
        db.execSQL(CREATE_MSG_INFO);
        
     // 创建第三方应用日志table
        db.execSQL(CREATE_TAPP_LOG_INFO);
        
     // 创建学生个人课程表
        db.execSQL(CREATE_STUDENT_INFO);
        
     // 创建资源表
        db.execSQL(CREATE_TISHENG_INFO);
        
     // 创建资源详情表
        db.execSQL(CREATE_TISHENG_DETAIL_INFO);
        
     // 创建记录表
        db.execSQL(CREATE_SEND_BY_INFO);
        
        // 创建dytc table
        db.execSQL(CREATE_DYTC_INFO);
        
        // Runs last, after all tables named above have been dropped.
        db.execSQL(CREATE_FZ_UPLOAD_VOICE_FILE_INFO);
        
    }

}
