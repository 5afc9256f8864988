package com.dortavo.jsxx.imc.msg;

/** Picture part: href = object id, len = bytes. */
public class NrImage extends NrObject {
	static final String ID = "IMG";

	/** @param objid object id of the picture (a local path before upload) */
	public NrImage(String objid) {
		super(ID, objid);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
