/*
 * Persists MessageObject records, one properties file each, under a .meta folder of IMManager's
 * message-object directory. save writes a .tmp sibling and renames it over the record. read parses
 * the same keys back, with 0 for missing numbers. Both methods synchronize on the class, so within
 * one process a save and a read never interleave.
 */
package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.android.IMManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 把 MessageObject 保存为当前用户媒体目录下 .meta/&lt;objid&gt;.properties，每个 objid 一个文件。
 */
public class MessageObjectFile {

	private static File getFile(String objid) throws IOException {
		// Rejects null, empty and any id with a slash, backslash or "..", so the name cannot step
		// out of the .meta folder.
		if (objid == null || objid.isEmpty() || objid.contains("/") || objid.contains("\\") || objid.contains("..")) {
			throw new IOException("无效的对象:" + objid);
		}
		String dir;
		try {
			dir = IMManager.getMsgObjDir();
		} catch (Exception e) {
			// Any failure looking up the directory is rewrapped as IOException, so callers handle
			// one exception type.
			throw new IOException(e.getMessage(), e);
		}
		File meta = new File(dir, ".meta");
		// The folder is created on first use; when it already exists, mkdirs is not called.
		if (!meta.isDirectory() && !meta.mkdirs()) {
			throw new IOException("创建目录失败:" + meta);
		}
		return new File(meta, objid + ".properties");
	}

	public static synchronized void save(MessageObject mo) throws IOException {
		Properties p = new Properties();
		// Properties.setProperty rejects null, so a null objid throws NullPointerException here,
		// before getFile's check; localPath is optional and simply left out.
		p.setProperty("objid", mo.getObjid());
		if (mo.getLocalPath() != null) {
			p.setProperty("localPath", mo.getLocalPath());
		}
		p.setProperty("len", String.valueOf(mo.getLen()));
		p.setProperty("uploadZt", String.valueOf(mo.getUploadZt()));
		p.setProperty("uploadFlag", String.valueOf(mo.getUploadFlag()));
		p.setProperty("downloadZt", String.valueOf(mo.getDownloadZt()));
		p.setProperty("downloadFlag", String.valueOf(mo.getDownloadFlag()));
		File f = getFile(mo.getObjid());
		// A failure while writing leaves the previous record untouched; only the rename replaces
		// it.
		File tmp = new File(f.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(f)) {
			// A failed rename leaves the .tmp file behind.
			throw new IOException("保存对象失败:" + f);
		}
	}

	/**
	 * @return 记录，没有时为 null
	 */
	public static synchronized MessageObject read(String objid) throws IOException {
		File f = getFile(objid);
		// A missing file means no record yet, which callers see as null rather than an error.
		if (!f.exists()) {
			return null;
		}
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		MessageObject mo = new MessageObject();
		mo.setObjid(objid);
		// Null when the record was saved without a local path.
		mo.setLocalPath(p.getProperty("localPath"));
		try {
			// Missing keys default to 0, so a file lacking the flags reads as not started; a
			// non-numeric value fails instead.
			mo.setLen(Integer.parseInt(p.getProperty("len", "0")));
			mo.setUploadZt(Short.parseShort(p.getProperty("uploadZt", "0")));
			mo.setUploadFlag(Integer.parseInt(p.getProperty("uploadFlag", "0")));
			mo.setDownloadZt(Short.parseShort(p.getProperty("downloadZt", "0")));
			mo.setDownloadFlag(Integer.parseInt(p.getProperty("downloadFlag", "0")));
		} catch (NumberFormatException e) {
			throw new IOException("对象记录已损坏:" + f, e);
		}
		return mo;
	}
}
