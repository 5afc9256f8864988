/*
 * Pairs the chat screen's view and presenter interfaces. The presenter takes user actions: sending
 * text with photos, images, files or recorded voice, cancelling a voice send, paging back through
 * history and ending the chat. It drives the view through callbacks that set the message list,
 * finish the list refresh, scroll to a position, control the recording window and clear the input.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.utils.SoundMeter;

import java.util.ArrayList;
import java.util.List;

public class ChatContract {
    public interface View extends BaseView<Presenter>{

        // 聊天消息
        void setChatMessages(List<ChatMsgEntityVO> messages);

        void setListViewRefreshComplete();

        void setLastRefreshTime();

        void setSelection4ChatMessageListView(int position);

        // 录音窗口
        boolean isWindowVisible();

        void closeWindow();

        void callHandlerToSendVoiceMessage(SoundMeter mSensor);

        void removeHandlerFromSendVoiceMessage();

        void showRecordVoiceTimeShort();

        // editText
        void clearEditTextViewContent();

    }

    public interface Presenter extends BasePresenter{
        void sendTextMessage(String content, ArrayList<String> mPhotoList);

        void sendVoiceMessage();

        void loadPrePage();

        void endChat();

        void startRecordVoiceContent();

        void sendImageMessage(String imgPath);

        void sendFileMessage(String filePath);

        void cacelSendVoiceMessage();
    }
}
