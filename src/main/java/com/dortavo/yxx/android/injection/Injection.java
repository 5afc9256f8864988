/*
 * Static methods hand out repository and manager objects. Each is built by passing a database
 * helper, obtained from that helper's own getInstance(context), into the repository's getInstance.
 * Callers only need a Context, and none of these methods keep state themselves.
 */
package com.dortavo.yxx.android.injection;

import android.content.Context;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatMessageRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.image.ChatImageRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.image.UploadImageRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.ChatVoiceRepository;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiRepository;

/**
 * 通过context提供各仓库的单例
 */
public class Injection {

    public static HuDongHuiHuaRepository provideHuDongHuiHuaRepository(Context context) {
        return HuDongHuiHuaRepository.getInstance(DBHelperSession.getInstance(context));
    }

    public static HuDongTongZhiRepository provideHuDongTongZhiRepository(Context context) {
        return HuDongTongZhiRepository.getInstance(TongZhiDBHelper.getInstance(context));
    }

    /**
     * ChatRepository, ChatMessageRepository, ChatImageRepository and ChatVoiceRepository all
     * receive the helper from DBHelperChat.getInstance, so they are built over the same chat
     * database helper class.
     */
    public static ChatRepository provideChatRepository(Context context) {
        return ChatRepository.getInstance(DBHelperChat.getInstance(context));
    }

    public static ChatMessageRepository provideChatMessageRepository(Context context) {
        return ChatMessageRepository.getInstance(DBHelperChat.getInstance(context));
    }

    public static UserAvatorManager provideUserAvatorManager(Context context) {
        return UserAvatorManager.getInstance(context);
    }

    /**
     * Unlike the others, ChatImageRepository also gets the Context itself alongside the chat
     * helper.
     */
    public static ChatImageRepository provideChatImageRepository(Context context) {
        return ChatImageRepository.getInstance(context, DBHelperChat.getInstance(context));
    }

    /**
     * Needs no Context or database helper, unlike every other provider here.
     */
    public static UploadImageRepository provideUploadImageRepository() {
        return UploadImageRepository.getInstance();
    }

    public static ChatVoiceRepository provideChatVoiceRepository(Context context) {
        return ChatVoiceRepository.getInstance(DBHelperChat.getInstance(context));
    }
}
