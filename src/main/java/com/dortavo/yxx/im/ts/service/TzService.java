/*
 * Service whose sendTz takes a sender int, title, content, a recipient string and attachment bytes
 * with a file name and returns an int; the other calls record receipts by two string ids, fetch
 * one TTs_tz by id, and list TreeModel nodes for an int.
 */
package com.dortavo.yxx.im.ts.service;

import com.dortavo.yxx.im.ts.model.TTs_tz;
import com.dortavo.yxx.im.ts.model.TreeModel;

import eb.service.Service;

import java.util.List;

public interface TzService extends Service{
	public int sendTz(int fsXxh,String title,String content,String sendTo,byte [] attachment,String filename)throws Exception;
	public int saveReceipt(String tzid,String receiveid)throws Exception;
	public List<TreeModel> getRecvJson(int uuid)throws Exception;
	public TTs_tz getTz(String tzid)throws Exception;
}
