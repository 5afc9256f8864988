/*
 * Contract for the app's IM service. It redeclares the inherited calls that list a user's friends
 * and the message sessions of a given type.
 */
package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.jsxx.imp.bean.IMMsg;

import java.util.List;

public interface IMCYxxService extends IMCService {
	@Override
	public List<IM_Group> listFriend(String userid) throws Exception;
	@Override
	public List<IMMsg> listSession(String lastMsgRecTime, int ty)throws Exception;
}
