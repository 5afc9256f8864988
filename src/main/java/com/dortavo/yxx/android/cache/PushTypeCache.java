/*
 * Constant cache that maps integer push-message type codes to display names. initConstantCache
 * registers eight code and name pairs.
 */
package com.dortavo.yxx.android.cache;

import eb.cache.android.ConstantCache;
import eb.entity.ConstantEntity;

public class PushTypeCache extends ConstantCache<Integer> {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance, created when the class loads; the constructor passes the class name to the
	 * base cache.
	 */
	public static final PushTypeCache cache = new PushTypeCache();

	public PushTypeCache() {
		super(PushTypeCache.class.getName());
	}

	@Override
	public void initConstantCache() {
		addConstantEntity(new ConstantEntity(1, "公告"));
		addConstantEntity(new ConstantEntity(2, "新闻"));
		addConstantEntity(new ConstantEntity(12, "科目成绩"));
		addConstantEntity(new ConstantEntity(11, "考试成绩"));
		addConstantEntity(new ConstantEntity(13, "临界提醒"));
		addConstantEntity(new ConstantEntity(21, "提升任务"));
		addConstantEntity(new ConstantEntity(22, "复习任务"));
		addConstantEntity(new ConstantEntity(41, "OA"));
	}
}
