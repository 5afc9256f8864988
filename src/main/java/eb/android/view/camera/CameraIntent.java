/*
 * Puts a bitmap into an intent as JPEG bytes under EXTRA_IMAGE, compressed at the quality
 * CameraSurfaceView uses for its pictures.
 */
package eb.android.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** 相机结果 Intent：图片以 JPEG 字节放在 extra "image" 中 */
public class CameraIntent {
	public static final String EXTRA_IMAGE = "image";

	/**
	 * Throws IOException when there is no bitmap or compression fails, and the intent is then left
	 * unchanged.
	 */
	public static void setImage(Intent intent, Bitmap img) throws IOException {
		if (img == null)
			throw new IOException("没有图片");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!img.compress(Bitmap.CompressFormat.JPEG, CameraSurfaceView.JPG_RATE, out))
			throw new IOException("图片压缩失败");
		intent.putExtra(EXTRA_IMAGE, out.toByteArray());
	}
}
