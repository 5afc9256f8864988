/*
 * Downloads a chat message's file through IMManager and reports the outcome to a
 * DownLoadVoiceFileListener. download adapts the library callback to the listener: a failure calls
 * loadFail, and a success passes the returned string to loadSuccess. The stream monitor ignores
 * every progress event, and nothing here calls startDownLoad.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.bo;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

import eb.io.StreamMonitor;
import eb.pub.Callback;

public class DownLoadingVoice {
    private ChatMsgEntity mChatMsgEntity;
    private DownLoadVoiceFileListener mDownLoadVoiceFileListener;

    public DownLoadingVoice(ChatMsgEntity entity, DownLoadVoiceFileListener downLoadVoiceFileListener) {
        mChatMsgEntity = entity;
        mDownLoadVoiceFileListener = downLoadVoiceFileListener;
    }

    public DownLoadVoiceFileListener getDownLoadVoiceFileListener() {
        return mDownLoadVoiceFileListener;
    }

    public void setDownLoadVoiceFileListener(DownLoadVoiceFileListener downLoadVoiceFileListener) {
        this.mDownLoadVoiceFileListener = downLoadVoiceFileListener;
    }

    public void download() {
        Callback<String> cb = new Callback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                // The listener field is read only when the callback fires, so a listener set later
                // through the setter is the one notified; a null listener throws here.
                mDownLoadVoiceFileListener.loadFail();
            }

            @Override
            public void onSuccess(String url) {
                mDownLoadVoiceFileListener.loadSuccess(url);
            }
        };

        StreamMonitor monitor = new StreamMonitor() {

            @Override
            public void fireStreamStart(String name) {
            }

            @Override
            public void fireInterruped(String name, long times, long len) {

            }

            @Override
            public void fireStreamProcess(String name, long times, long len) {

            }

            @Override
            public void fireStreamFinish(String name, long total) {

            }
        };
        // The message is identified by its object id, and its file size is passed narrowed to int.
        IMManager.processDownloadMessage(mChatMsgEntity.getObjid(), (int) mChatMsgEntity.getFileSize(), cb, monitor);
    }

    public interface DownLoadVoiceFileListener {
        void startDownLoad();

        void loadSuccess(String path);

        void loadFail();
    }
}
