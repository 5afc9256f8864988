/*
 * Declares a Service with three string-returning operations over ids, a failure count, codes,
 * mobile numbers and emails; each may throw Exception.
 */
package com.dortavo.yxx.im.sms;

import eb.service.Service;

public interface PwdRetrieveService extends Service {
	public String getCheckCode(String smsid,int failcount) throws Exception;
	public String sendSmsCheckCode(String mobile,String checkcode) throws Exception;
	public String sendPwd2MobileOrEmail(String userid,String mobile,String email) throws Exception;
}
