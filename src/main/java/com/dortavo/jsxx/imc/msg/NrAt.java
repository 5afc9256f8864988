package com.dortavo.jsxx.imc.msg;

/** Mention part: href = mentioned user id ("yxx_all" = everybody), desc = "@name". */
public class NrAt extends NrObject {
	static final String ID = "AT";

	/** @param userid the mentioned app user id, or "yxx_all" for everybody; desc = shown name */
	public NrAt(String userid) {
		super(ID, userid);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
