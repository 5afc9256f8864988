package com.dortavo.yxx.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/** 按文件类型生成用其他应用打开文件的 Intent(ACTION_VIEW) */
public class openFiles {
	private static Intent view(File file, String mime) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(Uri.fromFile(file), mime);
		return it;
	}

	public static Intent getPPTFileIntent(File f) {
		return view(f, "application/vnd.ms-powerpoint");
	}

	public static Intent getWordFileIntent(File f) {
		return view(f, "application/msword");
	}

	public static Intent getExcelFileIntent(File f) {
		return view(f, "application/vnd.ms-excel");
	}

	public static Intent getTextFileIntent(File f) {
		return view(f, "text/plain");
	}

	public static Intent getApkFileIntent(File f) {
		return view(f, "application/vnd.android.package-archive");
	}

	public static Intent getPdfFileIntent(File f) {
		return view(f, "application/pdf");
	}

	public static Intent getAudioFileIntent(File f) {
		Intent it = view(f, "audio/*");
		it.putExtra("oneshot", 0);
		it.putExtra("configchange", 0);
		return it;
	}

	public static Intent getVideoFileIntent(File f) {
		Intent it = view(f, "video/*");
		it.putExtra("oneshot", 0);
		it.putExtra("configchange", 0);
		return it;
	}

	public static Intent getImageFileIntent(File f) {
		return view(f, "image/*");
	}

	/** 按扩展名选择 MIME 类型打开文件，未知类型用任意类型让用户选择应用 */
	public static Intent showFileChooser(File f) {
		String name = f.getName();
		// Only the text after the last dot counts, lowercased: 'Report.TAR.GZ' gives 'gz', and a
		// name without a dot gives an empty extension.
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return view(f, mime == null ? "*/*" : mime);
	}
}
