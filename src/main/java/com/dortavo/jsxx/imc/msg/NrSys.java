package com.dortavo.jsxx.imc.msg;

/**
 * System part of a chat message, shown only to the user in param "jsz" (or to all with "yxx_all" /
 * "~all"); desc = text. Every tag starting with "SYS" is a system part.
 */
public class NrSys extends NrObject {
	static final String ID = "SYS";

	public NrSys() {
		super(ID, null);
	}

	protected NrSys(String id) {
		super(id, null);
	}

	/** The receiving user id. */
	public void setJsz(String userid) {
		addParam("jsz", userid);
	}

	public void setText(String text) {
		setDesc(text);
	}

	public static boolean isMe(String id) {
		return id != null && id.startsWith(ID);
	}
}
