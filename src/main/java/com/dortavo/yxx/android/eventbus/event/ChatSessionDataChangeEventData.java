/*
 * Carries no data; posting it only signals that the session list changed.
 */
package com.dortavo.yxx.android.eventbus.event;

/**
 * 聊天会话列表数据通知事件参数
 *
 */
public class ChatSessionDataChangeEventData {

    public ChatSessionDataChangeEventData() {
    }

}
