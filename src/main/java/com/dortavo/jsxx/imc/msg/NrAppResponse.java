package com.dortavo.jsxx.imc.msg;

/** Reply of an application (its content may repeat, so duplicates are found by packet id only). */
public class NrAppResponse extends NrObject {
	static final String ID = "APPR";

	public NrAppResponse() {
		super(ID, null);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
