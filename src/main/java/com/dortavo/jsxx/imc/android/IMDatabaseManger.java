/*
 * Stores IM messages in the "message" table and moves them through their states. A message is
 * inserted with receiveStatus 0. It is later marked received (status 1 with a receive time) or
 * notified (a notification time), and its send status or whole row can be rewritten by packetId.
 * Every instance works through one static IMDatabaseHelper, so all reads and writes reach the same
 * database whichever instance is used. queryUnReceivedMessages returns the rows still at status 0
 * for one login user and app.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMDatabaseManger {
    /**
     * Shared by every instance; set by the first constructor call and never replaced, so contexts
     * passed to later constructors are not used.
     */
    private static IMDatabaseHelper sIMDBHelper;

    public IMDatabaseManger(Context context) {
        // The class lock keeps two threads constructing managers at the same moment from each
        // creating its own helper.
        synchronized (IMDatabaseManger.class) {
            if (sIMDBHelper == null) {
                sIMDBHelper = new IMDatabaseHelper(context);
            }
        }

    }

    /**
     * 保存message
     */
    public void saveMessage(IMMsg imReceiveMsg) {
        Log.i("Notification", "save message body:" + imReceiveMsg.getBody() + "////PacketId:" + imReceiveMsg.getPacketId());
        // A row is written only when packet id, body and content are all non-null and non-empty;
        // otherwise the message is dropped without any error or log beyond the line above.
        if(imReceiveMsg.getPacketId() != null && !imReceiveMsg.getPacketId().isEmpty()
                && imReceiveMsg.getBody() != null && !imReceiveMsg.getBody().isEmpty()
                && imReceiveMsg.getContent() != null && !imReceiveMsg.getContent().isEmpty())
            sIMDBHelper.insert("message", imReceiveMsg.getContentValues());
    }

    /**
     * 更新消息发送状态
     */
    public void updateSendStatus(String packetId, int sendStatus) {
        Log.i("Notification", "update message :PacketId:" + packetId);
        String sql = "UPDATE message SET sendStatus =? WHERE packetId =? ";
        // Values are bound as arguments rather than joined into the SQL text; every row with that
        // packetId gets the new status.
        sIMDBHelper.execSQL(sql, new Object[]{sendStatus,packetId});
    }
    /**
     * 更新消息
     */
    public int updateMessage(IMMsg imReceiveMsg) {
        String whereClause = "packetId=?";
        // String.valueOf turns a null packet id into the text "null" instead of throwing, so the
        // update then matches only a row stored with that text.
        String[] whereArgs = {String.valueOf(imReceiveMsg.getPacketId())};
        int updatedCount = 0;
        // Returns the number of rows the helper reports as changed, 0 when no row has this
        // packetId.
        updatedCount = sIMDBHelper.update("message", imReceiveMsg.getContentValues(), whereClause, whereArgs);
        return updatedCount;
    }
    public void saveMessage(IMMsg imReceiveMsg, String loginUserId, String appId) {
        // Only chat messages are stored by this overload; send-status messages and all other types
        // are skipped.
        if (imReceiveMsg.isMessage() && !imReceiveMsg.isSendStatusMessage()) {
            int messageType = imReceiveMsg.getType();
            String content = imReceiveMsg.getContent();
            // 0 marks the row as not yet received, the value queryUnReceivedMessages filters on.
            int receiveStatus = 0;
            // Stays 0 when the message carries no send time.
            long serverSendTime = 0;
            if(imReceiveMsg.getSendTime() != null) {
                serverSendTime = imReceiveMsg.getSendTime().getTime();
            }
            long createTime = (new Date()).getTime();

            ContentValues values = new ContentValues();
            values.put("packetId", imReceiveMsg.getPacketId());
            values.put("serverSendTime", serverSendTime);
            values.put("content", content);
            values.put("_from", imReceiveMsg.getFrom());
            values.put("_to", imReceiveMsg.getTo());
            values.put("loginUserId", loginUserId);
            values.put("messageType", messageType);
            values.put("receiveStatus", receiveStatus);
            values.put("createTime", createTime);
            values.put("appId", appId);
            sIMDBHelper.insert("message", values);
        }

    }

    /**
     * 修改状态
     */
    public void updateMessageToReceivedStatus(String packetId) {
        String sql = "UPDATE message SET receiveStatus =?, appReceiveTime =? WHERE packetId =? ";
        // Setting 1 removes the row from what queryUnReceivedMessages returns.
        int receiveStatus = 1;
        long timeMs = (new Date()).getTime();
        sIMDBHelper.execSQL(sql, new Object[] {receiveStatus, timeMs, packetId});
    }

    /**
     * 更新为已经提示
     */
    public void updateMessageToNotify(String packetId) {
        String sql = "UPDATE message SET showNotificationTime =? WHERE packetId =? ";
        long timeMs = (new Date()).getTime();
        sIMDBHelper.execSQL(sql, new Object[] {timeMs, packetId});
    }

    public List<IMMsg> queryUnReceivedMessages(String loginUserId, String appId) {
        String sql = "SELECT * FROM message WHERE receiveStatus =? AND loginUserId =? AND appId =? ";
        Cursor cursor = null;
        List<IMMsg> msgList = new ArrayList<IMMsg>();
        try {
            cursor = sIMDBHelper.rawQuery(sql,
                    new String[] {String.valueOf(0), loginUserId, appId});
            while (cursor.moveToNext()) {
                IMMsg imMsg = IMMsg.convertCursorToIMMsg(cursor);
                msgList.add(imMsg);
            }
        } catch (Exception e) {
            // Any failure while reading is logged, and the rows read so far are still returned, so
            // callers get a partial or empty list rather than an exception.
            Log.e("IMDatabaseManager", "查询未读消息出错", e);
        }
        // Closed outside the try so it runs after both success and a caught failure; cursor is
        // still null when rawQuery itself threw.
        if (cursor != null) {
            cursor.close();
        }

        return msgList;

    }
}
