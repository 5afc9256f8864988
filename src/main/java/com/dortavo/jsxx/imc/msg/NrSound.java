package com.dortavo.jsxx.imc.msg;

/** Voice part: href = object id, param "s" = seconds, len = bytes. */
public class NrSound extends NrObject {
	static final String ID = "SND";

	public NrSound(String objid) {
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
