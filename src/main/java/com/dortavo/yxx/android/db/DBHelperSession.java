package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortavo.yxx.android.db.entity.ChatSessionEntity;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DBHelperSession extends DBOtherBaseHelper  {
	private static final String TAG=DBHelperSession.class.getName();

	public DBHelperSession(Context c) {
		super(c);
	}

	private static DBHelperSession mInstance;
	private static Context context;

	public synchronized static DBHelperSession getInstance(Context c) {
		// The context is replaced on every call, but the shared instance keeps the context from
		// its first creation.
		DBHelperSession.context = c;
		if(mInstance==null){
			mInstance=new DBHelperSession(c);
		}
		return mInstance;
	}

	/**
	 * 通用插入数据
	 * 
	 * @param values
	 * @param tableName
	 */
	public void insert(ContentValues values, String tableName) {
		db = this.getWritableDatabase();
		db.insert(tableName, null, values);
		// The database is closed after every insert. Later calls reopen it through
		// getWritableDatabase.
		db.close();
	}
	
	public void insert2(ContentValues values, String tableName) {
		db = this.getWritableDatabase();
		String sql="delete from "+tableName+" where friendid = ?";
		// Every row with this friendid is deleted, whatever its user or app, so at most one row
		// per friendid remains. If values has no "friendid", the text "null" is matched instead.
		db.execSQL(sql, new Object[]{String.valueOf(values.getAsString("friendid"))});
		db.insert(tableName, null, values);
		db.close();
	}
	
	/**
	 * 查找所有的数据
	 * 
	 * @param tableName表明 用户ID 登录的账号
	 * @return 查找结果
	 */
	public Cursor query(String tableName) {
		db = this.getWritableDatabase();
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		return c;
	}
	
	/**
	 * 通用查询语句
	 * 
	 * @param sql
	 * @param args
	 * @return 游标
	 */
	public Cursor rawQuery(String sql, String args[]) {
		db = this.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		return c;
	}
	
	/**
	 * 返回对话记录
	 * 
	 * @param userId当前用户id
	 * @param appId应用id
	 * */
	public List<ChatSessionEntity> query(String userId, String appId) {
		String sql = "select * from session where userId = ? and appid = ? and isDelete!=1 order by sj desc";
		Cursor c = null;
		// If the query throws before the list is created, null is returned. Otherwise an empty
		// list is returned when no rows match.
		List<ChatSessionEntity> result = null;
		try {
			c = this.rawQuery(sql, new String[] { userId, appId });
			result = new ArrayList<ChatSessionEntity>();
			while (c.moveToNext()) {
				String content = c.getString(c.getColumnIndex("content"));
				String friendId = c.getString(c.getColumnIndex("friendid"));
				String senderId = c.getString(c.getColumnIndex("senderid"));
				long sj = c.getLong(c.getColumnIndex("sj"));
				Timestamp timestamp = new Timestamp(sj);
				short zt = c.getShort(c.getColumnIndex("zt"));
				short ty = c.getShort(c.getColumnIndex("ty"));
				int newMsgCount = c.getInt(c.getColumnIndex("newMsgCount"));
				ChatSessionEntity sessionEnity = new ChatSessionEntity();
				sessionEnity.setUserId(userId);
				sessionEnity.setContent(content);
				sessionEnity.setFriendId(friendId);
				sessionEnity.setTy(ty);
				sessionEnity.setSenderId(senderId);
				sessionEnity.setZt(zt);
				sessionEnity.setSj(timestamp);
				sessionEnity.setNewMsgCount(newMsgCount);
				result.add(sessionEnity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取最后一次保存聊天的时间
	 * 
	 * @param userId
	 * @param appId
	 * @return
	 */
	public long getLatestChatTime(String userId,String appId)
	{
		Cursor c = this.rawQuery("select max(sj) as pushtime from session where userId=? and appid=? and sj != 1 and isDelete !=1", new String[]{String.valueOf(userId), String.valueOf(appId)});
		long chatTime;
		if (c.getCount() == 0) 
		{
			chatTime = 0;
		}else{
			c.moveToPosition(0);
			// max() over no matching rows yields NULL, which getLong reads as 0. Rows with sj = 1
			// are excluded from the maximum.
			chatTime = c.getLong(c.getColumnIndex("pushtime"));
		}
		c.close();
		return chatTime;
	}
	/**
	 * 执行一个sql语句
	 * @param sql sql语句的字符串
	 */
	public void execSQL(String sql)
	{
		db = this.getWritableDatabase();
		db.execSQL(sql);
	}
	public void execSQL(String sql,Object[] bindArgs) 
	{
		db = this.getWritableDatabase();
		try {
			db.execSQL(sql,bindArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
			db.close();
			// One retry is made on a freshly opened database. A second failure propagates to the
			// caller.
			this.execSqlError(sql, bindArgs);
		}
	}
	private void execSqlError(String sql,Object[] bindArgs)
	{
		db = this.getWritableDatabase();
		db.execSQL(sql,bindArgs);
	}
	/**
	 * 删除数据
	 * 
	 * @param id
	 */
	public void del(int id) {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.delete("session", "id = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * 把该会话的删除标志改为 非删除
	 * @param friendId
	 */
	public void setSessionIsDelete(String friendId) {
		String userId = LoginUser.getUserid();
		// The logged-in user and the app URL are used as the session's userId and appid.
		String appId = ParamProviderFactory.getParamProvider().getAppURL();
		String sql = "update  session set isDelete =0 where userId = ? and appid = ? and friendid = ?";
		db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(appId), String.valueOf(friendId)});
	}
	
	/**
	 * 更新数据库中的最新记录
	 * 
	 * @param sessionEntity
	 */
	public void saveSession(ChatSessionEntity sessionEntity, int newMsgCount) {
		String userId = sessionEntity.getUserId();
		String friendId =sessionEntity.getFriendId();
		sessionEntity.getSenderId();
		String appId = sessionEntity.getAppId();
		int isDelete = 0;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			String sql="select newMsgCount,isDelete from session where userId=? and friendid=?  and appid=? order by sj desc";
			String params[]=new String[]{userId,friendId,appId};
			Cursor c=db.rawQuery(sql,params);
			if(c.getCount()!=0){
				c.moveToPosition(0);
				// The incoming count is added to the stored one. For example, 3 unread plus 2 new
				// gives 5.
				newMsgCount+=c.getInt(0);
				// isDelete is carried over from the previous row so a hidden session stays hidden
				// when its row is rebuilt.
				isDelete = c.getInt(1);//从旧的sessionEntity中拿isDelete否则没办法在删除后再新建
			}	
			ContentValues values=sessionEntity.getContentValues();
			String sql2="delete from session where userId=? and friendid=?";
			// The lookup above filters by appid, but this delete does not. Rows for this friend
			// under every app are therefore replaced by the single new row.
			db.execSQL(sql2, new Object[]{userId,friendId});
			values.put("newMsgCount", newMsgCount);
			values.put("isDelete", isDelete);
			db.insert("session", null, values);
			db.setTransactionSuccessful();
		}catch(Exception e)
		{
			// On failure the transaction rolls back and the previous row stays unchanged. Nothing
			// is reported to the caller.
			Log.e(TAG, "更新会话数据表出错", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * 重置新消息数量
	 * @param userId
	 * @param friendId
	 * @param appId
	 */
	public void resetNewMsgCount(String userId,String friendId,String appId)
	{
		String sql="update session set newMsgCount=0  where userId=?  and friendid=?  and appid=? ";
		execSQL(sql,new Object[]{userId,friendId,appId });
	}
}
