package com.dortavo.jsxx.imc.msg;

/** One-line text of a message body, for previews and notifications. */
public class NrHelper {
	/** Put before the text when the body mentions the user. */
	public static final String ATFLAG = "[有人@我]";

	/**
	 * The text of the body: text parts as they are, other parts as a short label. Starts with
	 * ATFLAG when a mention addresses userId (or everybody); "" for a part addressed to another
	 * user. userId may be null (no mention test).
	 */
	public static String getSimpleContent(String content, String userId) {
		if (content == null) {
			return "";
		}
		MsgParse mp = new MsgParse();
		mp.setBody(content);
		if (userId != null && mp.limitedJsz(userId)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean at = false;
		for (NrObject n : mp.list()) {
			String id = n.getId();
			String desc = n.getDesc() == null ? "" : n.getDesc();
			if (NrAt.isMe(id)) {
				String who = n.getHref();
				at |= userId != null && who != null && (who.equalsIgnoreCase(userId)
						|| MsgParse.ALL.equalsIgnoreCase(who) || MsgParse.ALL2.equals(who));
			} else if (NrImage.isMe(id)) {
				sb.append("[图片]");
			} else if (NrSound.isMe(id)) {
				sb.append("[语音]");
			} else if (NrVideo.isMe(id)) {
				sb.append("[视频]");
			} else if (NrFile.isMe(id)) {
				sb.append("[文件]").append(desc);
			} else {
				sb.append(desc);
			}
		}
		return at ? ATFLAG + sb : sb.toString();
	}
}
