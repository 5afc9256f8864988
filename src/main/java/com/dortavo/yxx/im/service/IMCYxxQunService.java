/*
 * Group service contract for this app. It redeclares the inherited methods that list groups, group
 * members, and groups together with discussions, each of which may throw Exception.
 */
package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;

import java.util.List;

public interface IMCYxxQunService extends	IMCQunService {
	@Override
	public List<IM_Qun> listQun(String xxid, boolean refresh)
			throws Exception;
	@Override
	public List<IM_Qun_Member> listQunMember(String qunid) throws Exception;
	@Override
	public List<IM_Qun> listQunAndDiscus(String xxid, boolean refresh)throws Exception;
}
