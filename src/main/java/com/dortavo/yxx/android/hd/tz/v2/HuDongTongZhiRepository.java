/*
 * Builds the notification category list by combining per-type counts from the IM service with the
 * local msg table, and stores incoming push messages in that table. loadRemoteData runs the
 * combined query on a new thread and reports through a DataSourceHandler wrapping the caller's
 * callback. One shared instance holds the database helper. SQL text is built by concatenation,
 * with escapeSql doubling single quotes.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.db.TongZhiDBHelper;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;

import java.util.ArrayList;
import java.util.List;

public class HuDongTongZhiRepository
{
    private TongZhiDBHelper mTongZhiDBHelper;

    private static HuDongTongZhiRepository sInstance;

    private HuDongTongZhiRepository(TongZhiDBHelper tongZhiDBHelper)
    {
        mTongZhiDBHelper = tongZhiDBHelper;
    }

    /**
     * The helper passed on the first call is kept; later arguments are ignored.
     */
    public static synchronized HuDongTongZhiRepository getInstance(TongZhiDBHelper tongZhiDBHelper)
    {
        if (sInstance == null)
        {
            sInstance = new HuDongTongZhiRepository(tongZhiDBHelper);
        }
        return sInstance;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(Object value)
    {
        // For example O'Neil becomes O''Neil; a null value becomes the text null because
        // String.valueOf receives an Object.
        return String.valueOf(value).replace("'", "''");
    }

    public void loadLocalData(String userId, String appId, final LoadTongZhiDataCallBack callBack)
    {
        // TODO 加载本地数据
    }

    public void loadRemoteData(final String userId, final String appId, final DataSourceCallBack<List<GroupBean>> callBack) {
        final DataSourceHandler<List<GroupBean>> handler = new DataSourceHandler<List<GroupBean>>(
                callBack);

        // Each call starts its own thread; any exception from the query is routed to the fail
        // callback instead of escaping the thread.
        new Thread() {
            public void run() {
                try {
                    List<GroupBean> result = _loadRemoteData(userId, appId);
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void loadRemoteData(String userId, String appId,
            final LoadTongZhiDataCallBack callBack)
    {
    }

    public List<GroupBean> _loadRemoteData(String userId, String appId) throws Exception
    {

        List<GroupBean> groups;
        // Without a user id the list is empty and no service call is made.
        if (userId == null) {
            groups = new ArrayList<GroupBean>();
        } else {
            // Offset 0 with a limit of Integer.MAX_VALUE asks for every type row in one page.
            PagingResultSetData data = IMManager.imAppProvider.createIMCService()
                    .queryPushHistoryTys(IMManager.getImUrl(), true, 0L, Integer.MAX_VALUE);
            // 获取消息类别列表
            groups = new ArrayList<GroupBean>();
            BaseRowSet prs = data.getData().toBaseRowSet();
            while (prs.next()) {
                GroupBean group = new GroupBean();
                int nums = 0;
                int type = 0;
                type = prs.getInt("TY");
                nums = prs.getInt("NUMS");
                // 从本地msg表中取出对应的数据
                String sql = "select * from msg where userId='" + escapeSql(userId) + "' and appid='"
                        + escapeSql(appId) + "' and msgtype=" + type;
                Cursor cursor = mTongZhiDBHelper.rawQuery(sql);
                // The larger of the remote and local counts wins: remote 3 with 5 local rows gives
                // 5, and remote 7 with 5 local rows gives 7.
                if (cursor.getCount() != 0) {
                    // 比较远程抓取的总数和本地数据库的总数
                    if (nums < cursor.getCount()) {
                        nums = cursor.getCount();
                    }
                }
                cursor.close();
                group.setTy(type);
                group.setNums(nums);
                // 从本地数据库读取当前类别消息的未读数
                int noReadNum = mTongZhiDBHelper.getNoReadNum(userId, appId, type);
                group.setNoReadNums(noReadNum);
                groups.add(group);
            }
        }
        return groups;
    }


    public void insertReceiverData(List<PushMessage> msgs)
    {
        String sql;
        Cursor cursor;
        ContentValues values;
        for (PushMessage pm : msgs) {
            // 从本地数据库取出数据,判断推送过来的消息是否已有
            sql = "select * from msg where userId='" + escapeSql(pm.getUserId()) + "' and appid='"
                    + escapeSql(pm.getAppId()) + "' and msgtype=" + pm.getMessageType() + " and id = '"
                    + escapeSql(pm.getPacketId()) + "'";
            cursor = mTongZhiDBHelper.rawQuery(sql);
            // Only messages with no matching row are inserted. A packet id seen twice, even within
            // one batch, is stored once, because each insert happens before the next lookup.
            if (cursor.getCount() == 0) {
                try {
                    values = new ContentValues();
                    values.put("appid", pm.getAppId());
                    values.put("id", pm.getPacketId());
                    values.put("msgcenter", pm.getContent());

                    // Messages without a server time are stored with pushtime 0.
                    if (pm.getServerTime() == null) {
                        values.put("pushtime", 0);
                    } else {
                        values.put("pushtime", pm.getServerTime().getTime());
                    }

                    values.put("userId", pm.getUserId());
                    values.put("msgtype", pm.getMessageType());
                    values.put("status", (short) 6);

                    mTongZhiDBHelper.insert(values, "msg");
                } catch (Exception e) {
                    mTongZhiDBHelper.close();
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * Callback pair accepted by loadLocalData and by the loadRemoteData overload that takes this
     * type.
     */
    public interface LoadTongZhiDataCallBack
    {
        void onTongZhisLoaded(List<GroupBean> groups);

        void onLoadedFail(Exception e);
    }

}
