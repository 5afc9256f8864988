/*
 * Ties the default camera to this surface's lifetime: it is opened and previewed when the surface
 * is created and released when the surface is destroyed. takePicture decodes the JPEG, rotates it
 * 90 degrees, shrinks it to the requested size, runs the current ImageProcess and hands the result
 * to the caller's callback. The busy flag allows only one capture in flight, and release clears it
 * together with the camera.
 */
package eb.android.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览面：创建时打开后置相机并预览，takePicture 拍照后按图片大小缩放、经 ImageProcess 处理，
 * 再交给 ImageProcessCallback。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraSurfaceView";
	public static final int JPG_RATE = 80;

	/** 拍得图片的处理 */
	public interface ImageProcess {
		Bitmap process(Bitmap img);
	}

	/** 处理完成的图片和建议的 JPEG 压缩质量 */
	public interface ImageProcessCallback {
		void processCallback(Bitmap img, int jpgRate);
	}

	/** 原图 */
	public static class OriginImageProcess implements ImageProcess {
		public Bitmap process(Bitmap img) {
			return img;
		}
	}

	/** 灰度图 */
	public static class GrayCanvasProcess implements ImageProcess {
		public Bitmap process(Bitmap img) {
			// The filter is applied while drawing into a new ARGB_8888 bitmap; the input bitmap is
			// left as it is.
			Bitmap out = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			Paint p = new Paint();
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			new Canvas(out).drawBitmap(img, 0, 0, p);
			return out;
		}
	}

	private Camera camera;
	private ImageProcess imageProcess = new OriginImageProcess();
	/**
	 * -1 means there is no target size, so pictures keep their full resolution.
	 */
	private int imageWidth = -1, imageHeight = -1;
	private boolean busy;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setImageProcess(ImageProcess p) {
		imageProcess = p == null ? new OriginImageProcess() : p;
	}

	public void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back-facing camera; takePicture then
			// reports false.
			if (camera == null)
				return;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "打开相机失败", e);
			release();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	/** 拍照；相机不可用时返回 false */
	public boolean takePicture(final ImageProcessCallback callback) {
		// Rejects a second capture until the first picture's callback has cleared busy.
		if (camera == null || busy)
			return false;
		busy = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera cam) {
				busy = false;
				// Preview stops after a capture, so it is restarted here unless release ran in the
				// meantime.
				if (camera != null)
					camera.startPreview();
				Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (img == null)
					return;
				Matrix m = new Matrix();
				m.postRotate(90);
				if (imageWidth > 0 && imageHeight > 0) {
					// Width and height are compared crosswise because the picture is rotated 90
					// degrees. For example, a 1600x1200 picture with a 600x800 target gives
					// min(600/1200, 800/1600) = 0.5 and ends up 600x800. An s of 1 or more leaves
					// the size alone, so pictures are only ever shrunk.
					float s = Math.min((float) imageWidth / img.getHeight(), (float) imageHeight / img.getWidth());
					if (s < 1f)
						m.postScale(s, s);
				}
				img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
				callback.processCallback(imageProcess.process(img), JPG_RATE);
			}
		});
		return true;
	}

	public void release() {
		if (camera != null) {
			try {
				// stopPreview can throw when preview never started; release still goes ahead.
				camera.stopPreview();
			} catch (Exception e) {
				// 预览未开始
			}
			camera.release();
			camera = null;
		}
		busy = false;
	}
}
