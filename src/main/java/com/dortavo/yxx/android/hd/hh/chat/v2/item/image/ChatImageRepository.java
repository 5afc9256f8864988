/*
 * Supplies chat image bitmaps from a memory cache, the local file, or a download, and hands them
 * to a LoadImageListener. getChatContentImage tries the cache keyed by path, then the file, and
 * only then starts a DownLoadingImage registered by objId, so a repeat request joins the running
 * download. DownLoadImageListenerWrapper carries the outcome back: on success it records the path
 * in the database, decodes the file and notifies the caller, and either outcome drops the map
 * entry.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.utils.PictureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatImageRepository {
	/**
	 * These are style codes for getBitMap: CONERSTYLE selects a corner radius of 180, SQUARE one
	 * of 17.
	 */
	public static final int CONERSTYLE = 0;
	public static final int SQUARE = 1;


	private static final int IMAGE_CORNER_SIZE = 25;
	private static final int IMAGE_HEIGHT = 134;
	private static final int IMAGE_WIDTH = 80;
	/**
	 * The shared instance is made on the first getInstance call; the context and helper passed on
	 * later calls are ignored.
	 */
	private static ChatImageRepository sInstance;
	private Context mContext;
	private DBHelperChat mChatDBHelper;
	private MemoryCache mBitMapMemoryCache = new MemoryCache();
	private Map<String, DownLoadingImage> mDownloadImages = new HashMap<>();
	private Handler mHander=new Handler();
	
    public ChatImageRepository(Context context, DBHelperChat chatDBHelper) {
        mContext = context;
        mChatDBHelper = chatDBHelper;
    }

    public static ChatImageRepository getInstance(Context context, DBHelperChat chatDBHelper) {
        if (sInstance == null) {
        	sInstance = new ChatImageRepository(context, chatDBHelper);
        }
        return sInstance;
    }
	/**
	 * Decodes the file scaled against 120 by 120, then rounds its corners with the radius chosen
	 * by style. Any other style value leaves the radius at 0.
	 */
	public Bitmap getBitMap(String path,int style)
	{
		float d = 0;
		if(style==CONERSTYLE)
		{
			d = 180;
		}else if(style == SQUARE)
		{
			d = 17;
		}
		Bitmap b = PictureUtils.getSmallBitmap(path, 120, 120);
		b = PictureUtils.getRoundedCornerBitmap(b, d);
		return  b;
	}
	
	public void removeLoadingImage(String objId){
		mDownloadImages.remove(objId);
	}
	
	/**
	 * Detaches the caller's listener without cancelling the download. The wrapper skips null
	 * listeners, so later callbacks reach no one, while success still updates the database.
	 */
	public void removeLoadingImageListener(String objId){
		DownLoadingImage downLoadingImage =mDownloadImages.get(objId);
		if(downLoadingImage!=null){
			((DownLoadImageListenerWrapper)downLoadingImage.getDownLoadListener()).mLoadImagelistener=null;
		}
	}
	
	/**
	 * Marks the entity as downloaded (status 2), stores the local path and writes both to the
	 * database row for its objId.
	 */
	public void downloadImageSuccess(ChatMsgEntityVO entity,String localPath){
		//下载成功更新状态
		entity.setIsDownload(2);
		entity.setPath(localPath);
		mChatDBHelper.updateDownloadStatus(entity.getIsDownload(), entity.getPath(), entity.getObjid());
	}
	
	
	public void getChatContentImage(ChatMsgEntityVO entity,LoadImageListener loadImagelistener) {
		int isDownLoad = entity.getIsDownload();
		String path = entity.getPath();
		String objId=entity.getObjid();
		Bitmap bitmap = mBitMapMemoryCache.get(path);
		if (bitmap == null) {
			bitmap = loadLocalImage(objId,path);
		}
		if (bitmap != null) {
			// Bitmaps from either the cache or the file are rounded with IMAGE_CORNER_SIZE before
			// the listener gets them.
			bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, IMAGE_CORNER_SIZE);
			loadImagelistener.loadSucess(bitmap);
		} else {
			// An existing download for this objId is reused. Its listener is replaced, so only the
			// newest caller hears the outcome, and that caller is first told the bytes received so
			// far.
			DownLoadingImage downloadingImage = mDownloadImages.get(objId);
			if (downloadingImage == null) {
				downloadingImage = new DownLoadingImage(objId,entity.getFileSize(), entity.getPath(),new DownLoadImageListenerWrapper(entity, loadImagelistener));
				mDownloadImages.put(objId, downloadingImage);
				downloadingImage.downloadImage();
			} else {
				downloadingImage.setDownLoadListener(new DownLoadImageListenerWrapper(entity, loadImagelistener));
				long downloadedSize = downloadingImage.getDownloadedSize();
				loadImagelistener.updateDownLoadProgessValue(downloadedSize);
			}
		}

	}

	/**
	 * Returns null when the file is missing or decoding runs out of memory. Otherwise the image is
	 * scaled against 80 by 134, rotated by the picture's stored degree, rounded and cached under
	 * its path.
	 */
	private Bitmap loadLocalImage(String objId,String path){
		Bitmap bitmap=null;
		File f = new File(path);
		File fc = new File(path);
		if (fc.exists()) {
			int degree = PictureUtils.readPictureDegree(path);
			try {
				bitmap = PictureUtils.getSmallBitmap(path, IMAGE_WIDTH, IMAGE_HEIGHT);
				bitmap = PictureUtils.rotaingImageView(degree, bitmap);
				bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, IMAGE_CORNER_SIZE);
				mBitMapMemoryCache.put(path, bitmap);
			} catch (OutOfMemoryError e) {
			}
		} 
		
		return bitmap;
	}
	

	public  interface LoadImageListener{
		void loadSucess(Bitmap bitmap);
		void loadFail();
		void updateDownLoadProgessValue(long downloadedSize);
		void startDownLoadImage();
		void finishDownLoadImage(String imageFilePath);
	}
	
	private class DownLoadImageListenerWrapper implements DownLoadingImage.DownLoadListener{
		private ChatMsgEntityVO mEntity;
		private LoadImageListener mLoadImagelistener;
		private DownLoadImageListenerWrapper(ChatMsgEntityVO entity,LoadImageListener loadImagelistener){
			mEntity=entity;
			mLoadImagelistener=loadImagelistener;
		}

		@Override
		public void downLoadSucess(String objId, String localPath) {
			ChatImageRepository.this.downloadImageSuccess(mEntity, localPath);
			Bitmap bitmap=loadLocalImage(objId, localPath);
			if(mLoadImagelistener!=null){
				mLoadImagelistener.loadSucess(bitmap);
			}
			// Removing the entry lets a later request start a fresh download for the same objId.
			ChatImageRepository.this.removeLoadingImage(objId);
		}

		@Override
		public void downLoadFail(String objId) {
			if(mLoadImagelistener!=null){
				mLoadImagelistener.loadFail();
			}
			ChatImageRepository.this.removeLoadingImage(objId);
		}

		@Override
		public void updateDownLoadProgessValue(long value) {
			if(mLoadImagelistener!=null){
				mLoadImagelistener.updateDownLoadProgessValue(value);
			}
		}

		@Override
		public void startDownLoadImage() {
		}

		@Override
		public void finishDownLoadImage(String imageFilePath) {
			Log.i("push", imageFilePath);			
		}
		
	}
}
