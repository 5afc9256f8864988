/*
 * Event payload carrying the chat message view object whose sending failed, for subscribers.
 */
package com.dortavo.yxx.android.eventbus.event;

import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 消息发送失败通知事件参数
 *
 */
public class SendMessageFailEventData {

	public ChatMsgEntityVO entity;

	public SendMessageFailEventData(ChatMsgEntityVO entity) {
		this.entity = entity;
	}

}
