package com.dortavo.jsxx.imc.msg;

/** Video part: href = object id, param "s" = seconds, len = bytes. */
public class NrVideo extends NrObject {
	static final String ID = "VID";

	public NrVideo(String objid) {
		super(ID, objid);
	}

	/** Play time in seconds (param "s"). */
	public void setSize(int seconds) {
		addParam("s", String.valueOf(seconds));
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
