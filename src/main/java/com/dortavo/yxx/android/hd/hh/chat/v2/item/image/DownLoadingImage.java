/*
 * Downloads one chat image on a background thread and reports progress and the result to a
 * replaceable DownLoadListener. downloadImage runs the blocking IMManager call, which reports
 * stream events back through the StreamMonitor methods. Every listener call is posted to mHandler,
 * so it runs on the thread whose Looper was current when the object was created.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.os.Handler;

import com.dortavo.jsxx.imc.android.IMManager;

import eb.io.StreamMonitor;

public class DownLoadingImage implements StreamMonitor{
	private String mLocalPath;
	private String mObjId;
	private long mImageFileSize;
	private Handler mHandler=new Handler();
	private DownLoadListener mDownLoadImageListener;
	private long mDownloadedSize;
	
	public DownLoadingImage(String objId,long imageFileSize,String localPath,DownLoadListener loadImageListener){
		mObjId=objId;
		mLocalPath=localPath;
		mImageFileSize=imageFileSize;
		mDownLoadImageListener=loadImageListener;
	}
	
	public DownLoadListener getDownLoadListener(){
		return mDownLoadImageListener;
	}
	
	public void setDownLoadListener(DownLoadListener loadImageListener){
		mDownLoadImageListener=loadImageListener;
	}
	public long getDownloadedSize(){
		return mDownloadedSize;
	}

	/**
	 * These run on the Handler's thread and read mDownLoadImageListener only when they run, so a
	 * listener swapped in during the download receives the result.
	 */
	public Runnable mDownloadImageSuccessRunnable=new Runnable() {
		@Override
		public void run() {
			mDownLoadImageListener.downLoadSucess(mObjId,mLocalPath);
		}
	};
	
	public Runnable mDownloadImageFailRunnable=new Runnable() {
		@Override
		public void run() {
			mDownLoadImageListener.downLoadFail(mObjId);
		}
	};
	
	public void downloadImage(){
		new Thread(){
			public void run(){
				//下载图片
				try {
					// mLocalPath is replaced by the path the call returns. A null return is
					// treated as failure, and so is any exception.
					mLocalPath = IMManager.synProcessDownloadMessage(mObjId, (int)mImageFileSize, DownLoadingImage.this);
					if (mLocalPath == null) {
						mHandler.post(mDownloadImageFailRunnable);
					}else{
						mHandler.post(mDownloadImageSuccessRunnable);
					}
				} catch (Exception e) {
					mHandler.post(mDownloadImageFailRunnable);
				}
			}
		}.start();
	}
	
	
	@Override
	public void fireStreamStart(String name) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownLoadImageListener.startDownLoadImage();
			}
		});
	}

	@Override
	public void fireStreamFinish(String name, long total) {
		
	}

	@Override
	public void fireInterruped(String name, long times, long len) {
		
	}

	/**
	 * mDownloadedSize is written inside the posted runnable, so it changes only on the Handler's
	 * thread, in step with the progress the listener sees.
	 */
	@Override
	public void fireStreamProcess(String name, long times, final long len) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadedSize=len;
				mDownLoadImageListener.updateDownLoadProgessValue(len);
			}
		});
	}
	
	public interface DownLoadListener{
		void downLoadSucess(String objId,String localPath);
		void downLoadFail(String objId);
		void updateDownLoadProgessValue(long downloadedSize);
		void startDownLoadImage();
		void finishDownLoadImage(String imageFilePath);
	}
}
