package com.dortavo.jsxx.imc.msg;

import com.dortavo.jsxx.imc.PushMsg;

/**
 * A system push (friend and group workflow): a PushMsg with ty 0 whose body member "sys" is the
 * kind (friend_find, friend_pass, qun_member_invite, qun_create, ...; absent = plain information)
 * and whose params carry sqid (request id), fid (requesting user), qid (group).
 */
public class SysMsg {
	private final PushMsg pm;

	private SysMsg(PushMsg pm) {
		this.pm = pm;
	}

	public static boolean isMe(PushMsg pm) {
		return pm != null && pm.isSysMessage();
	}

	public static SysMsg init(PushMsg pm) {
		return new SysMsg(pm);
	}

	public String getType() {
		return pm.getSysType();
	}

	public String getParam(String name) {
		return pm.getParam(name);
	}

	public String getNr() {
		return pm.getNr();
	}

	public String getQid() {
		return pm.getParam("qid");
	}
}
