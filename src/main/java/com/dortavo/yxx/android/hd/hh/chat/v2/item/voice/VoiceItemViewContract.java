/*
 * Declares the contract between a voice chat bubble and its presenter. The view interfaces let the
 * presenter show the duration, enable or disable the voice content and toggle reload and resend
 * buttons. The presenter reacts to play taps and resend requests.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewContract;

public class VoiceItemViewContract {

    public interface View extends ItemChatViewContract.View{

        /**
         * Receives the stored voice length as the presenter reads it from the message entity,
         * unconverted.
         */
        void setVoiceTime(int time);

        /**
         * 设置语音内容视图无法使用
         */
        void setVoiceContentViewUnable();

        /**
         * 设置语音内容视图可以使用
         */
        void setVoiceContentViewEnable();

        /**
         * 显示重新加载按钮
         */
        void showReloadButton();

        /**
         * 隐藏重新加载按钮
         */
        void hiddenReloadButton();

    }

    /**
     * Only the right-hand bubble adds resend controls; the presenter casts to this type when
     * refreshing that side.
     */
    public interface RightView extends View{

        /**
         * 显示重发按钮
         */
        void showResendButton();

        /**
         * 隐藏重发按钮
         */
        void hiddenResendButton();

    }

    public interface Presenter extends ItemChatViewContract.Presenter{

        /**
         * 播放或停止播放语音
         */
        void playSound();


        /**
         * Expected to reset the send status, post a resend event and redraw the bubble.
         */
        void resendVoiceMessage();

    }
}
