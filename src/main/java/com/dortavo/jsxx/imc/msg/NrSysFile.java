package com.dortavo.jsxx.imc.msg;

/** Receipt "the file was received", sent back to the file's sender (param "jsz"); desc = text. */
public class NrSysFile extends NrSys {
	static final String ID = "SYSFILE";

	public NrSysFile() {
		super(ID);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
