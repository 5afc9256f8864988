/*
 * Declares a multipart file-transfer contract: create takes an object name and content length, and
 * the other calls act on a fileId, covering upload, download, a finish check, and resuming from a
 * given offset or a queried upload position.
 */
package com.dortavo.jsxx.imc.service;

import eb.service.multipart.DownloadClient;
import eb.service.multipart.MultipartRequest;
import eb.service.multipart.MultipartResponse;
import eb.service.multipart.UploadClient;

import java.io.IOException;

public interface MessageObjectService extends MultipartRequest,MultipartResponse {

	public String create(String objectName,int contentLength) throws Exception;
	
	public void upload(String fileId,UploadClient client) throws Exception;
	
	public void download(String fileId,DownloadClient client) throws Exception;

	public boolean isUploadFinish(String fileId) throws Exception;

	public void resumeDownload(String fileId, long offset, DownloadClient client) throws Exception;

	public void resumeUpload(String fileId, ObjectFileUploadClient client) throws Exception;

	public long getUploadPos(String fileId) throws IOException;

	
}
