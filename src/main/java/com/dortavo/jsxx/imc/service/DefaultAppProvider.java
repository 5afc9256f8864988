/*
 * Default provider: each service client comes from ClientFactory, OA is reported unsupported, and
 * push messages get a dialog rather than an action.
 */
package com.dortavo.jsxx.imc.service;

import android.app.Activity;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.msg.SysMsg;

import eb.android.DialogUtils;
import eb.client.ClientFactory;

import java.util.Map;

public class DefaultAppProvider implements AppProvider {

	@Override
	public IMCQunService createIMCQunService() {
		return ClientFactory.createService(IMCQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCService.class);
	}

	@Override
	public IMCIconService createIMCIconService() {
		return ClientFactory.createService(IMCIconService.class);
	}

	@Override
	public boolean supportOA() {
		return false;
	}

	@Override
	public Map<String, Object> getPushAction(Activity con, PushMsg pm) {
		if(SysMsg.isMe(pm)){
			SysMsg sm=SysMsg.init(pm);
			// A system message without a type shows its content (getNr); a typed system message
			// shows nothing here.
			if(sm.getType()==null){
				DialogUtils.showMessageDialog(con, pm.getNr());
			}
		}else{
			DialogUtils.showMessageDialog(con, pm.getTitle());
		}
		// Callers always receive null, so no action map is offered.
		return null;
	}
	
	@Override
	public int getPushSysAction(Activity con, PushMsg pm) {
		return 0;
	}
	
	
}
