/*
 * Stacks a CameraSurfaceView under a centred shutter button and routes each processed picture to
 * exactly one consumer. deliver tries the full callback first, then the file callback, then the
 * bitmap callback, so setting a higher one silences the lower ones. When no camera is open or a
 * capture is still pending, the shutter shows a toast instead.
 */
package eb.android.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.FileOutputStream;

import eb.pub.Callback;

/**
 * 相机界面：预览 + "拍照" 按钮。拍得的图片(已处理)交给三种回调之一：
 * setCallback(图片和压缩质量)、setBitmapCallback(图片)、setFileCallback(存为 JPEG 后给出路径)。
 */
public class CameraView extends FrameLayout {
	private final CameraSurfaceView surface;
	private CameraSurfaceView.ImageProcessCallback callback;
	private Callback<Bitmap> bitmapCallback;
	private Callback<String> fileCallback;
	/**
	 * The JPEG target for the file callback; it must be set along with that callback, or the
	 * callback receives a failure.
	 */
	private String filePath;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new CameraSurfaceView(context, null);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Button shutter = new Button(context);
		shutter.setText("拍照");
		shutter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!surface.takePicture(new CameraSurfaceView.ImageProcessCallback() {
					public void processCallback(Bitmap img, int jpgRate) {
						deliver(img, jpgRate);
					}
				}))
					Toast.makeText(getContext(), "相机不可用", Toast.LENGTH_SHORT).show();
			}
		});
		addView(shutter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	private void deliver(Bitmap img, int jpgRate) {
		if (callback != null) {
			callback.processCallback(img, jpgRate);
		} else if (fileCallback != null) {
			FileOutputStream out = null;
			try {
				if (filePath == null)
					throw new Exception("图片保存路径为空");
				out = new FileOutputStream(filePath);
				// Written at the quality passed in by the surface, which is
				// CameraSurfaceView.JPG_RATE.
				if (!img.compress(Bitmap.CompressFormat.JPEG, jpgRate, out))
					throw new Exception("压缩保存图片失败");
				out.close();
				// Cleared after a successful close so the finally block does not close the stream
				// again; an exception from close itself goes to onFailure.
				out = null;
				fileCallback.onSuccess(filePath);
			} catch (Exception e) {
				fileCallback.onFailure(e);
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (Exception e) {
						// ignore
					}
			}
		} else if (bitmapCallback != null) {
			bitmapCallback.onSuccess(img);
		}
	}

	public void setImageProcess(CameraSurfaceView.ImageProcess p) {
		surface.setImageProcess(p);
	}

	public void setBitmapCallback(Callback<Bitmap> cb) {
		bitmapCallback = cb;
	}

	public void setFileCallback(String path, Callback<String> cb) {
		filePath = path;
		fileCallback = cb;
	}

	public void setCallback(CameraSurfaceView.ImageProcessCallback cb) {
		callback = cb;
	}

	/** false 时不显示实时预览画面(相机仍在后台取景) */
	public void setHasPreview(boolean hasPreview) {
		// Alpha 0 only hides the surface; the camera keeps previewing and can still take pictures.
		surface.setAlpha(hasPreview ? 1f : 0f);
	}

	public void setImageSize(int w, int h) {
		surface.setImageSize(w, h);
	}

	/**
	 * Frees the camera now instead of waiting for the surface to be destroyed.
	 */
	public void release() {
		surface.release();
	}
}
