/*
 * Wraps the chat database helper to read, insert and update one chat message entity at a time. A
 * lookup turns the stored row map into an entity.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMessageRepository {
    private DBHelperChat mChatDBHelper;
    private static ChatMessageRepository sInstance = null;

    private ChatMessageRepository(DBHelperChat chatMessageDBHelper) {
        mChatDBHelper = chatMessageDBHelper;
    }

    /**
     * The helper passed on the first call is kept for the life of the process, and the argument of
     * every later call is ignored.
     */
    public static ChatMessageRepository getInstance(DBHelperChat ChatMessageDBHelper){
        if (sInstance == null) {
            sInstance = new ChatMessageRepository(ChatMessageDBHelper);
        }

        return sInstance;
    }

    /**
     * Returns null when the helper yields no row map for the packet id.
     */
    public ChatMsgEntity getChatMsgEntityByPacketId(String packetId) {
        ChatMsgEntity chatMsgEntity = null;
        Map<String, Object> m = mChatDBHelper.getChat(packetId);
        if (m != null) {
            chatMsgEntity = ChatMsgEntity.convertMapToEntity(m);
        }
        return chatMsgEntity;
    }

    /**
     * The helper saves lists, so the single entity is wrapped in a one-element list.
     */
    public void saveChatMsgEntity(ChatMsgEntity chatMsgEntity) {
        List<ChatMsgEntity> saveMsgList = new ArrayList<ChatMsgEntity>();
        saveMsgList.add(chatMsgEntity);
        mChatDBHelper.saveChatMsgs(saveMsgList);
    }

    public void updateChatMsgEntity(ChatMsgEntity chatMsgEntity) {
        mChatDBHelper.updateChatMessage(chatMsgEntity);
    }
}
