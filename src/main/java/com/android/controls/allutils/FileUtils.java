/*
 * File helpers that treat only regular files as existing or deletable, derive a download file name
 * from a URL, and build a folder path under external storage.
 */
package com.android.controls.allutils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	public static boolean isFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * A null path returns false, and so does a directory, because isFile is checked before delete.
	 */
	public static boolean deleteFile(String path) {
		if (path == null)
			return false;
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/**
	 * 从下载地址取文件名：优先取参数 name，否则取路径的最后一段。结果不含目录分隔符和 ".."，
	 * 可直接拼在下载目录后面。
	 */
	public static String getFileName(String url) {
		String name = null;
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);
				if (uri.isHierarchical())
					name = uri.getQueryParameter("name");
				if (name == null || name.length() == 0)
					name = uri.getLastPathSegment();
			} catch (Exception e) {
				// A URL that cannot be parsed is treated as having no name.
				name = null;
			}
		}
		if (name != null) {
			// This keeps only the text after the last '/' or '\' and then strips every "..". For
			// example, "a/..b.txt" becomes "..b.txt" and then "b.txt".
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replace("..", "");
		}
		// A missing or blank name falls back to "download_" followed by the current millisecond
		// time.
		if (name == null || name.trim().length() == 0)
			name = "download_" + System.currentTimeMillis();
		return name;
	}

	/** 外部存储下的 appName/sub 目录 */
	public static String getSavePath(String appName, String sub) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName
				+ File.separator + sub;
	}
}
