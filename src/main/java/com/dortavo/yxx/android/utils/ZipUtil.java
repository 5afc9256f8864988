/*
 * Streams each zip entry into outDir through one 8 KB buffer and creates parent directories as
 * needed.
 */
package com.dortavo.yxx.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/** 把 zip 文件解压到 outDir；拒绝解压到 outDir 之外的条目 */
	public static void UnZipFolder(String zipPath, String outDir) throws IOException {
		File root = new File(outDir).getCanonicalFile();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry e;
			byte[] buf = new byte[8192];
			while ((e = in.getNextEntry()) != null) {
				File f = new File(root, e.getName()).getCanonicalFile();
				// Canonical paths resolve '..' and links, so an entry like '../x' lands outside
				// root and aborts the extraction; files written before it stay on disk.
				if (!f.getPath().startsWith(root.getPath() + File.separator))
					throw new IOException("非法的压缩条目:" + e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
