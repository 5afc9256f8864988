/*
 * Resumes an upload by telling the superclass UploadClient where in the local file to start; the
 * constructor checks the offset, and getOffset hands it back.
 */
package com.dortavo.jsxx.imc.service;

import eb.service.multipart.UploadClient;

import java.io.IOException;

/**
 * 续传用的上传客户端（MessageObjectService.resumeUpload）：从 offset 处（服务器已收到的字节数，
 * 见 MessageObjectService.getUploadPos）开始发送本地文件的其余部分。
 */
public class ObjectFileUploadClient extends UploadClient {
	private final long offset;

	public ObjectFileUploadClient(String localPath, long offset) throws IOException {
		super(localPath);
		// offset may equal the file length, e.g. 1000 for a 1000-byte file, leaving nothing to
		// send.
		if (offset < 0 || offset > file.length()) {
			throw new IOException("无效的续传位置:" + offset);
		}
		this.offset = offset;
	}

	@Override
	protected long getOffset() {
		return offset;
	}
}
