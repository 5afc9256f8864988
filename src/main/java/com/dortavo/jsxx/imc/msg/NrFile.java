package com.dortavo.jsxx.imc.msg;

/** File part: href = object id, desc = "name (size)", len = bytes. */
public class NrFile extends NrObject {
	static final String ID = "FILE";

	/** @param objid object id of the file; desc holds "name (size)" */
	public NrFile(String objid) {
		super(ID, objid);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
