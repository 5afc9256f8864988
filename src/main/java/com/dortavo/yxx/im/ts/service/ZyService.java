/*
 * Service whose createZy takes a class id, two short codes, name, content and attachment bytes
 * with a file name and returns an int; the other calls list TTs_zy for a teacher id and xxh, fetch
 * one by id, and record receipts.
 */
package com.dortavo.yxx.im.ts.service;

import com.dortavo.yxx.im.ts.model.TTs_zy;

import eb.service.Service;

import java.util.List;

public interface ZyService extends Service{
	public int createZy(int classid,short kmh0,short kmh,String zymc,String zynr,byte[] fjnr,String fjm)throws Exception;
	public List<TTs_zy> listCreateZy(String teacherId,int xxh)throws Exception;
	public TTs_zy getZy(String zyId)throws Exception;
	public int saveReceipt(String zyid,String receiveId)throws Exception;
}
