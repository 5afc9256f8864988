/*
 * Runs a full-screen camera whose settings come from intent extras: image size, preview, image
 * processing type and save mode. initParam picks a processing strategy, then registers one
 * callback on the CameraView for the chosen save mode. Each callback puts the bitmap and/or file
 * path into a result intent and finishes. Back sets RESULT_CANCELED, and every pause releases the
 * camera.
 */
package com.dortavo.yxx.android.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.controls.basetop.BaseTopActivity;

import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.view.camera.CameraIntent;
import eb.android.view.camera.CameraSurfaceView.GrayCanvasProcess;
import eb.android.view.camera.CameraSurfaceView.ImageProcess;
import eb.android.view.camera.CameraSurfaceView.ImageProcessCallback;
import eb.android.view.camera.CameraSurfaceView.OriginImageProcess;
import eb.android.view.camera.CameraView;
import eb.io.IOUtils;

import java.io.FileOutputStream;

/**
 * 自定义摄像界面
 *
 */
public class ZyCameraActivity extends BaseTopActivity {
	private CameraView camera;
	private int saveType;
	private String path;
	private static final String TAG = "CameraActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initParam configures the camera that initView creates.
		initView();//init view & camera
		initParam();// init param form intent
	}
	private void initView() {
		//set full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		//init camera
		Context ctx = this.getApplicationContext();
		camera = new CameraView(ctx,null);
		setContentView(camera);
	}
	private void initParam() {
		Intent it = getIntent();
		Bundle bl = it.getExtras();
		if(bl == null)
			bl = new Bundle();
		//分辨率
		int w = bl.getInt("width",-1);
		int h = bl.getInt("height",-1);
		// A size is applied only when both width and height are positive; the default of -1 leaves
		// CameraView's own size.
		if(w>0 && h>0)
			setImageSize(w,h);
		//预览
		setHasPreview(bl.getBoolean("preview",true));
		//图片处理
		int process = bl.getInt("process",0);
		// Codes: 0 keeps the original image, 1 gives grayscale, 2 falls back to original, 9 loads
		// a class named in process_class, and any other value falls back to original with a log
		// line.
		if(process == 0){//原始
			camera.setImageProcess(new OriginImageProcess());
		}else if(process == 1){//灰度
			camera.setImageProcess(new GrayCanvasProcess());
		}else if(process == 2){//黑白
			Log.d(TAG,"暂未实现黑白图,用原始图代替");
			camera.setImageProcess(new OriginImageProcess());
		}else if(process == 9){//自定义
			String processClass = bl.getString("process_class");
			if(processClass == null){
				Log.d(TAG,"图片处理实现类为空,用原始图代替");
				camera.setImageProcess(new OriginImageProcess());
			}else{
				try {
					// A bad class name, a failed construction or a class that is not an
					// ImageProcess (ClassCastException) is caught, and the original-image process
					// is used.
					camera.setImageProcess( (ImageProcess) IOUtils.newInstance(processClass));
				} catch (Exception e) {
					Log.d(TAG,"实例化图像处理类出错:"+processClass,e);
					camera.setImageProcess(new OriginImageProcess());
				}
			}
		}else{
			Log.d(TAG,"不支持的处理类型:"+process);
			camera.setImageProcess(new OriginImageProcess());
		}
		//保存方式
		saveType = bl.getInt("save",1);
		if( saveType == 0 || saveType == 2){//文件方式,自定义
			path = bl.getString("path");
		}
		if( saveType ==1 ){
			//BITMAP callback
			camera.setBitmapCallback(new DefaultCallback<Bitmap>(this) {
				@Override
				public void onSuccess(Bitmap result) {
					try {
						Intent it = new Intent();
						CameraIntent.setImage(it, result);
						ZyCameraActivity.this.setResult(RESULT_OK,it);
						ZyCameraActivity.this.finish();
					} catch (Exception e) {
						String msg = e.getMessage();
						Log.d(TAG, msg, e);
						DialogUtils.showShortToast(
								ZyCameraActivity.this.getApplicationContext(), msg);
					}
				}
			});
		}else if( saveType == 0 ){
			///path callback
			camera.setFileCallback(path,new DefaultCallback<String>(this){
				@Override
				public void onSuccess(String path) {
					Intent it = new Intent();
					it.putExtra("path", path);
					ZyCameraActivity.this.setResult(22,it);
					ZyCameraActivity.this.finish();
				}
			});
		}else if( saveType == 2 ){
			//自定义保存: 压缩写入文件后返回图片和路径
			camera.setCallback(new ImageProcessCallback() {
				@Override
				public void processCallback(Bitmap img,int jpgRate) {
					// With no path the toast shows and the activity stays open without setting a
					// result.
					if(path == null){
						DialogUtils.showShortToast(ZyCameraActivity.this, "图片保存路径为空");
						return;
					}
					FileOutputStream fos = null;
					try {
						try {
							fos = new FileOutputStream(path);
						
							// compress writes a JPEG at the quality jpgRate supplied by the
							// camera; a false return or an exception shows a toast and returns
							// before any result is set.
							if(! img.compress(Bitmap.CompressFormat.JPEG, jpgRate, fos)){
								DialogUtils.showShortToast(ZyCameraActivity.this, "压缩保存图片失败");
								return;
							}else
								fos.flush();
						} catch (Exception e) {
							String msg = "压缩保存图片失败:" + e.getMessage();
							Log.d(TAG,msg,e);
							DialogUtils.showShortToast(ZyCameraActivity.this, msg);
							return;
						}
					}finally{
						// The stream is closed on every exit from the write, including the early
						// returns.
						IOUtils.closeOutputStream(fos);
					}
					// Reached only after the JPEG was written, so the result carries both the
					// bitmap and the path it was saved to.
					try {
						Intent it = new Intent();
						CameraIntent.setImage(it, img);
						it.putExtra("path", path);
						
						ZyCameraActivity.this.setResult(RESULT_OK,it);
						ZyCameraActivity.this.finish();
					} catch (Exception e) {
						String msg = e.getMessage();
						Log.d(TAG, msg, e);
						DialogUtils.showShortToast(
								ZyCameraActivity.this.getApplicationContext(), msg);
					}
				}
			});
		}else{
			// For an unknown save mode the picture is still taken, but only a toast naming the
			// mode appears; no result is set and the activity stays open.
			camera.setBitmapCallback(new DefaultCallback<Bitmap>(this) {//默认为BITMAP
				@Override
				public void onSuccess(Bitmap result) {
					DialogUtils.showShortToast(ZyCameraActivity.this, "不支持保存方式:"+saveType);
				}
			});
		}
	}
	public void setHasPreview(boolean avalid) {
		camera.setHasPreview(avalid);
	}
	public void setImageSize(int width,int height){
		camera.setImageSize(width,height);
	}
	public CameraView getCamera(){
		return camera;
	}
	@Override
	public void onBackPressed() {
		// Back explicitly reports RESULT_CANCELED so the caller can tell no image came back.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		// The camera is released on every pause, before the superclass handles it.
		camera.release();
		super.onPause();
	}
	
}
