/*
 * Loads user head images as styled bitmaps and hands them to LoadImageListener callbacks. getIcon
 * registers the caller under a key made of the path, "-" and the style, unless the bitmap is
 * already in the memory cache. It then always starts a background thread that reads the local file
 * or downloads the icon through IMCIconService. That thread caches the result and posts a callback
 * through the handler, which notifies every listener waiting on the key and then drops them. The
 * SharedPreferences field is assigned in getIcon, so getAvator and putAvator need getIcon to have
 * run first.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.android.controls.allutils.DateUtils;
import com.android.controls.allutils.FileUtils;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserAvatorManager {

	private static UserAvatorManager sInstance;
	private MemoryCache mBitMapMemoryCache = new MemoryCache();
	private Context mContext ;
	private SharedPreferences share;
	public static final int CONERSTYLE = 0;
	public static final int SQUARE = 1;
	/**
	 * Handler() with no argument binds to the Looper of the thread that constructs the manager, so
	 * listener callbacks run on that thread.
	 */
	private Handler hander = new Handler();//处理在子线程加载完以后发送到消息队列
	public UserAvatorManager(Context con){
		mContext = con;
	}
	public static UserAvatorManager getInstance(Context con){
		if(null == sInstance){
			sInstance = new UserAvatorManager(con);
		}
		return sInstance;
	}
	/**
	 * Maps a key to the listeners waiting for it. A list is created on the first registration and
	 * appended to by later requests for the same key. The whole list is removed once a success or
	 * failure callback runs.
	 */
	HashMap<String, List<LoadImageListener>> finishLoadImageObserver = new HashMap<String, List<LoadImageListener>>();
	/**加载成功的回调**/
	private Runnable getLoadImageSuccessCallBack(final String key){
		Runnable run =new Runnable() {

			@Override
			public void run() {
				// The bitmap may be null, since a missing server icon is cached as null, so
				// listeners must accept loadSucess(null).
				List<LoadImageListener> listener = finishLoadImageObserver.get(key);
				if(listener != null){
					for (final LoadImageListener loadImageListener : listener) {
						Bitmap bits = mBitMapMemoryCache.get(key);
						loadImageListener.loadSucess(bits);
						
					}
					finishLoadImageObserver.remove(key);
				}
			
			}
		};
		return run;
	}

	/**加载图片失败的做法**/
	private Runnable getLoadImageFailCallBack(final String key){
		Runnable run =new Runnable() {

			@Override
			public void run() {
				List<LoadImageListener> listener = finishLoadImageObserver.get(key);
				if(listener != null){
					for (final LoadImageListener loadImageListener : listener) {
						mBitMapMemoryCache.get(key);
						loadImageListener.loadFail();
					}
					finishLoadImageObserver.remove(key);
				}
			}
		};
		return run;
	}

	
	/**
	 * 移除加载图片的监听者
	 * @param userId 用户ID
	 * @param style
	 * @param loadImageLister
	 */
	public void removeLoadImageListener(String userId,int style, LoadImageListener loadImageLister){
		String path = "";
		try {
			path = PictureUtils.getHeadPhotoPath(userId, userId, mContext) ;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Built exactly as in getIcon, so for style 1 a path p gives the key p-1 and finds the
		// registered list; the removal relies on the listener's equals.
		final String key = path + "-" +style;
		//class ImageLoadListener implements LoadImageListener 的实例放进去，应该会进行equals()判断，然后就将监听给移除了。
		if(finishLoadImageObserver.containsKey(key)){
			List<LoadImageListener> listener = finishLoadImageObserver.get(key);
			boolean a = listener.remove(loadImageLister);
			if(a){
				Log.v("", "REMOVE LoadImageListener");
			}
		}
	}
	public String getAvator(String userId){
		// Holds the time string that putAvator writes after a download, or "" when none is stored.
		String avator = share.getString("avator_" + userId, "");
		return avator;
	}
	
	public void putAvator(String newAvator, String userId){
		SharedPreferences.Editor editor = share.edit();
		editor.putString("avator_" + userId, newAvator);
		editor.commit();
	}
	public void getIcon(final String userId,final int style,final LoadImageListener loadImageLister){
		
		if(IMApplication.getInstance().isUpdate){
			PictureUtils.deleteHeadPhotoDir(mContext);
			IMApplication.getInstance().setUpdate(false);
		}
		String path = "";
		String key = "";
		try {
			 path = PictureUtils.getHeadPhotoPath(userId, userId, mContext) ;
			 key = path + "-" +style;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		share = mContext.getSharedPreferences("avator", Context.MODE_PRIVATE);
		
		String lastCheckUpdateTime = getAvator(userId);
		String curTime = DateUtils.dateToString(new Date());
		// When the distance exceeds 10, the local file is deleted first so the background thread
		// finds it missing and downloads the icon again; otherwise the existing file is reused.
		if(DateUtils.getDistanceTime(lastCheckUpdateTime, curTime)>10){
			FileUtils.deleteFile(path);
			loadLocalUserIconImage(path,key,style, loadImageLister);
			loadUserIconImage(userId, path, style);
		}else{
			
			loadLocalUserIconImage(path,key,style, loadImageLister);
			loadUserIconImage(userId, path, style);
		}
	}
	
	
	
	/**
	 * 加载本地图片
	 * @param path 
	 * @param key
	 * @param style
	 * @param loadImageLister
	 */
	private void loadLocalUserIconImage(String path,String key, int style,LoadImageListener loadImageLister) {
		//首先读取内存缓存
		Bitmap bits =null;
		try {
			bits = mBitMapMemoryCache.get(key);
			// A cached bitmap is delivered at once without registering the listener, but getIcon
			// still starts the background load afterwards.
			if(bits!=null){
				loadImageLister.loadSucess(bits);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!finishLoadImageObserver.containsKey(key)){
			List<LoadImageListener> listener = new ArrayList<LoadImageListener>();
			finishLoadImageObserver.put(key, listener);
			listener.add(loadImageLister);
		}else{
			List<LoadImageListener> listener = finishLoadImageObserver.get(key);
			listener.add(loadImageLister);
		}
		
	}

	/**
	 * 加载用户头像
	 * 
	 * @param userId 用户ID
	 * @param path 头像本地文件路径
	 * @param style 要设置的样式,自定义
	 */
	private void loadUserIconImage(final String userId,final String path, final int style) {
		new Thread(){
			@Override
			public void run() {
				String key = path + "-" +style;
				try {
					//首先先读取本地文件
					File f = new File(path);
					if (!f.exists()) {
						//如果本地图片不存在就从IM上获取
						IMCIconService iconService = ClientFactory.createService(IMCIconService.class);
						IM_Icon icon = iconService.getMyIcon(userId);
						if(icon != null ){
							byte[] b = icon.getImg();
							if(b != null){
								// The bytes are written to path before decoding, so the file
								// exists for later calls; the update time stored below is what
								// getIcon compares against.
								PictureUtils.getFileFromBytes(b , path);
								Bitmap bitmap = getBitMap(path, style);
								//保存头像更新时间
								share = mContext.getSharedPreferences("avator", Context.MODE_PRIVATE);
								putAvator(DateUtils.dateToString(new Date()),userId);
								mBitMapMemoryCache.put(key, bitmap);
							}
						}else {
							//没有头像时缓存空值
							mBitMapMemoryCache.put(key, null);
						}
					}
					else{
						//本地文件存在
						Bitmap bitmap=getBitMap(path, style);
						mBitMapMemoryCache.put(key, bitmap);					
					}
					// Posted after either branch, including when no image bytes came back and
					// nothing was cached.
					hander.post(getLoadImageSuccessCallBack(key));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a failed download or decode, notifies the waiting
					// listeners through loadFail instead.
					hander.post(getLoadImageFailCallBack(key));
				}
			}
			
		}.start();
		
	}
	/**
	 * @category 根据图片原路径获取圆角结果图
	 * @param imageFilePath
	 * @param style
	 * @return bitmap 圆角或者直角图片
	 * @description
	 */
	public Bitmap getBitMap(String imageFilePath, int style) {
		Bitmap bitmap;
		float roundPx = 0;
		// CONERSTYLE gives a corner radius of 180 and SQUARE 17; any other style leaves the radius
		// at 0. The image is first reduced through getSmallBitmap with 120 by 120.
		if (style == CONERSTYLE) {
			roundPx = 180;
		}else if (style == SQUARE) {
			roundPx = 17;
		}
		bitmap = PictureUtils.getRoundedCornerBitmap(
				PictureUtils.getSmallBitmap(imageFilePath,
						120, 120), roundPx);
		return bitmap;
	}
	public interface LoadImageListener{
		void loadSucess(Bitmap bits);
		void loadFail();
	}
	
}
