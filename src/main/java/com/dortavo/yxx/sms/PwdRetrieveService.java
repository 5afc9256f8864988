/*
 * Same three operations as the like-named interface under yxx.im.sms, but a separate type, so
 * implementing one does not implement the other.
 */
package com.dortavo.yxx.sms;

import eb.service.Service;

public interface PwdRetrieveService extends Service {
	public String getCheckCode(String smsid,int failcount) throws Exception;
	public String sendSmsCheckCode(String mobile,String checkcode) throws Exception;
	public String sendPwd2MobileOrEmail(String userid,String mobile,String email) throws Exception;
}
