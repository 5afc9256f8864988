/*
 * Wraps a stored chat message for list display. The static converters copy each ChatMsgEntity
 * field into a new VO whose display-only fields start at their defaults. getMsgType and getDesc
 * both reparse content through MsgParse on every call, to choose the adapter view type and the
 * visible text.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.vo;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表中显示的一条消息：在 ChatMsgEntity 之上加显示类型、显示文字和界面状态。
 * 显示类型（也是 ChatMsgViewAdapter 的 view type）：收到/自己发的 文字 0/1，语音 2/3，图片 4/5，文件 7/8，文件回执 11。
 */
public class ChatMsgEntityVO extends ChatMsgEntity {

	private boolean showSendTime;
	private String senderName = "";
	private boolean playingSound;

	public static ChatMsgEntityVO convertToChatMsgEntityVO(ChatMsgEntity e) {
		if (e == null) {
			return null;
		}
		// Display-only fields are not copied: showSendTime starts false and senderName starts as
		// "".
		ChatMsgEntityVO vo = new ChatMsgEntityVO();
		vo.id = e.id;
		vo.isUpload = e.isUpload;
		vo.isDownload = e.isDownload;
		vo.isReceiveMsg = e.isReceiveMsg;
		vo.isShowHz = e.isShowHz;
		vo.servertime = e.servertime;
		vo.friendid = e.friendid;
		vo.objid = e.objid;
		vo.senderid = e.senderid;
		vo.packedid = e.packedid;
		vo.sessionType = e.sessionType;
		vo.sendStatus = e.sendStatus;
		vo.voiceTime = e.voiceTime;
		vo.fileSize = e.fileSize;
		vo.content = e.content;
		vo.path = e.path;
		vo.chattime = e.chattime;
		vo.userId = e.userId;
		vo.appId = e.appId;
		return vo;
	}

	public static List<ChatMsgEntityVO> conertChatMsgEntityList(List<ChatMsgEntity> list) {
		List<ChatMsgEntityVO> vos = new ArrayList<ChatMsgEntityVO>();
		// Null input yields an empty list, and null entries are dropped, so the result can be
		// shorter than the input.
		if (list != null) {
			for (ChatMsgEntity e : list) {
				if (e != null) {
					vos.add(convertToChatMsgEntityVO(e));
				}
			}
		}
		return vos;
	}

	private List<NrObject> parts() {
		MsgParse mp = new MsgParse();
		// Null content is parsed as "". getMsgType then falls back to the text type and getDesc to
		// the NrHelper summary.
		mp.setBody(content == null ? "" : content);
		return mp.list();
	}

	public int getMsgType() {
		// mine is 1 when the sender id equals userId, ignoring case, and 0 otherwise. It is added
		// to each base type.
		int mine = (senderid != null && senderid.equalsIgnoreCase(userId)) ? 1 : 0;
		// The first part that is sound, image, file or system file decides the type. For example,
		// an image sent by the current user gives 4 + 1 = 5. A file receipt is 11 whatever the
		// sender, and content with none of these parts is text, 0 or 1.
		for (NrObject n : parts()) {
			String id = n.getId();
			if (NrSound.isMe(id)) {
				return 2 + mine;
			} else if (NrImage.isMe(id)) {
				return 4 + mine;
			} else if (NrFile.isMe(id)) {
				return 7 + mine;
			} else if (NrSysFile.isMe(id)) {
				return 11;
			}
		}
		return mine;
	}

	/**
	 * 显示的文字：文件为 "文件名 (大小)"，文件回执为回执文字，文字消息为各文字段（@ 段只是标记，名字已在文字里）。
	 */
	public String getDesc() {
		StringBuilder sb = new StringBuilder();
		for (NrObject n : parts()) {
			String id = n.getId();
			String desc = n.getDesc() == null ? "" : n.getDesc();
			// A file or system part ends the scan at once, and its desc alone is returned,
			// dropping any text gathered before it.
			if (NrFile.isMe(id) || NrSys.isMe(id)) {
				return desc;
			}
			if (!NrAt.isMe(id) && !NrImage.isMe(id) && !NrSound.isMe(id) && !NrVideo.isMe(id)) {
				sb.append(desc);
			}
		}
		// When no part added text, as in a message with only an image or voice part, NrHelper's
		// summary of the raw content is shown.
		if (sb.length() == 0) {
			return NrHelper.getSimpleContent(content, null);
		}
		return sb.toString();
	}

	public boolean isShowSendTime() {
		return showSendTime;
	}

	public void setShowSendTime(boolean showSendTime) {
		this.showSendTime = showSendTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		// Null is stored as "", so getSenderName never returns null.
		this.senderName = senderName == null ? "" : senderName;
	}

	public void setPlayingSound(boolean playingSound) {
		this.playingSound = playingSound;
	}
}
