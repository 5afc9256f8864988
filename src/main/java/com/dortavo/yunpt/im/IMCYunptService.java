/*
 * Declares the Yunpt IM service and a push message type whose meaning is kept in string params.
 * setXx and setHb tag a message with zhlx "xx" or "hb" and store the ids that isXx, isHb and the
 * getters read back. fromPushMsg wraps an existing message by copying its body.
 */
package com.dortavo.yunpt.im;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.service.IMCService;

public interface IMCYunptService extends IMCService {
	
	public class YunptPushMsh extends PushMsg{

		private static final long serialVersionUID = 1L;

		private static final String TYPE = "zhlx" ;
		
		private static final String KSID = "ksid";

		private static final String KDID = "kdid";
		
		private static final String KMID = "kmid";
		
		private static final String XXID = "xxid";

		private static final String TYPE_HB = "hb";

		private static final String TYPE_XX = "xx";


		public boolean isXx(){
			return TYPE_XX.equals(this.getParam(TYPE));		
		}
		
		public boolean isHb(){
			return TYPE_HB.equals(this.getParam(TYPE));
		}
		/**
		 * Both setters set ty to 1 before they add their params.
		 */
		public void setXx(String ksid, String xxid){
			setTy(1);
			this.addParam(TYPE, TYPE_XX);
			this.addParam(KSID, ksid);
			this.addParam(XXID, xxid);
		}
		
		public String getXxid(){
			return getParam(XXID);
		}
		
		public String getKsid(){
			return getParam(KSID);
		}
		
		public void setHb(String ksid, String kmid, String kdid){
			setTy(1);
			this.addParam(TYPE, TYPE_HB);
			this.addParam(KSID, ksid);
			this.addParam(KMID, kmid);
			this.addParam(KDID, kdid);
		}
		
		public String getKmid(){
			return getParam(KMID);
		}
		
		public String getKdid(){
			return getParam(KDID);
		}
		/**
		 * Only the body is copied; the source's id, times and ty are not carried over.
		 */
		public static YunptPushMsh fromPushMsg(PushMsg pm) {
			YunptPushMsh zm = new YunptPushMsh();
			zm.setBody(pm.getBody());
			return zm;
		}
	}
}
