/*
 * Extracts a RAR archive into outDir with junrar after creating the directory. Any failure is
 * rethrown with the display name, or rarPath when the name is null or empty, and keeps the
 * original cause.
 */
package com.dortavo.yxx.android.utils;

import com.github.junrar.Junrar;

import java.io.File;

/** RAR 解压(junrar) */
public class RarUtil {
	/**
	 * 把 rarPath 解压到 outDir。name 是压缩文件的显示名，只用于出错信息。
	 */
	public static void extractRarFiles(String rarPath, String outDir, String name) throws Exception {
		File dir = new File(outDir);
		dir.mkdirs();
		try {
			Junrar.extract(new File(rarPath), dir);
		} catch (Exception e) {
			throw new Exception("解压 " + (name == null || name.length() == 0 ? rarPath : name) + " 失败:" + e.getMessage(), e);
		}
	}
}
