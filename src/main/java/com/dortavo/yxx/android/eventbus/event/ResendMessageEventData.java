/*
 * Event payload carrying the chat message view object that subscribers should send again.
 */
package com.dortavo.yxx.android.eventbus.event;

import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

/**
 * 重新发送消息通知事件参数
 *
 */
public class ResendMessageEventData {

	public ChatMsgEntityVO entity;

	public ResendMessageEventData(ChatMsgEntityVO entity) {
		this.entity = entity;
	}

}
