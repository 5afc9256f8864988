/*
 * Declares one check over a user id, an app id and a Dd_tc, answering true or false.
 */
package com.dortavo.yxx.dd.service;

import com.dortavo.yxx.dd.model.Dd_tc;

import eb.service.Service;

public interface OrderCheckService extends Service {

	boolean check(String userid, String appid, Dd_tc tc);

}
