/*
 * Receives IM broadcasts, decodes the "msg" extra into an IMMsg and passes it to the listener
 * unless that listener reports it is destroyed. When the listener accepts the message and is not
 * stopped, the packet id is confirmed back through IMManager.fireReceived. A failure in that
 * confirmation is only logged.
 */
package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IMReceiver extends BroadcastReceiver {
    private final static String TAG = "IMReceiver";

    private ReceiveListener listener;


    public IMReceiver(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msgStr = intent.getExtras().getString("msg");
        IMMsg imReceiveMsg = new IMMsg();
        imReceiveMsg.decode(msgStr);
        // With no listener the decoded message is discarded.
        if (listener != null) {
            if (listener.isDestroy()) {
                // 关闭了，不接收消息
            } else {
                // 接收消息
                boolean isReceived = listener.onMessageReceive(imReceiveMsg);
                // 需要返回IMC已收到
                if (isReceived && !listener.isStop()) {
                    try {
                        IMManager.fireReceived(context, imReceiveMsg.getPacketId());
                    } catch (Exception e) {
                        Log.d(TAG, "通知消息已收到", e);
                    }
                }
            }
        }
        Log.d(TAG, "TEST");
    }
}
