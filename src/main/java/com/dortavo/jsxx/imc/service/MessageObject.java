/*
 * Tracks the local transfer state of one message object in memory. MessageObjectFile writes and
 * reads every field, and the four is* tests map zt code 1 to in progress and code 2 to done.
 */
package com.dortavo.jsxx.imc.service;

/**
 * 本地的消息文件传输记录（按 objid 保存在 MessageObjectFile 中，不与服务器交换）。
 * uploadZt / downloadZt：0 未开始，1 进行中，2 完成；flag 在每次状态或进度变化时加一，供并发的调用判断传输是否仍在进行。
 */
public class MessageObject {
	private String objid;// 服务器上的对象id
	private String localPath;// 本地文件路径
	/**
	 * Held as int, so sizes range up to 2,147,483,647 bytes.
	 */
	private int len;// 文件大小
	private short uploadZt;
	private int uploadFlag;
	private short downloadZt;
	private int downloadFlag;

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public short getUploadZt() {
		return uploadZt;
	}

	public void setUploadZt(short uploadZt) {
		this.uploadZt = uploadZt;
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public short getDownloadZt() {
		return downloadZt;
	}

	public void setDownloadZt(short downloadZt) {
		this.downloadZt = downloadZt;
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	/**
	 * Only code 2 counts as uploaded; 0 or any code other than 1 and 2 reads as neither uploaded
	 * nor uploading.
	 */
	public boolean isUpload() {
		return uploadZt == 2;
	}

	public boolean isUploading() {
		return uploadZt == 1;
	}

	/**
	 * The download tests mirror the upload ones and are independent of them, so an object can be
	 * uploaded and still not downloaded.
	 */
	public boolean isDownload() {
		return downloadZt == 2;
	}

	public boolean isDownloading() {
		return downloadZt == 1;
	}
}
