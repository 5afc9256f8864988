package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.service.Service;

/**
 * 学生成绩查询
 */
public interface XscxService extends Service {
	/**
	 * 考生某次考试某科目的成绩
	 */
	DataKmZf queryKmcj(int testh, String ksh, String kmh) throws Exception;
}
