/*
 * Static helpers for image files and bitmaps: EXIF rotation lookup, downsampled decoding,
 * rotation, rounded corners, scaling, and creating, writing, deleting and copying files under the
 * app's storage folders. Folder paths are created through mkdirs, which throws IOException when a
 * folder can't be made. Head photos sit under SAVE_PIC_PATH, then the app label, then a photo
 * folder, so getApplicationName decides where they go. The private copy and close helpers serve
 * the file-writing methods, and close swallows errors so a failed close never hides the result.
 */
package eb.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 图片与图片文件的工具方法 */
public class PictureUtils {
	/** 外部存储根目录，应用文件放在 SAVE_PIC_PATH/应用名/子目录 下 */
	public static final String SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** 图片 EXIF 中记录的旋转角度(0/90/180/270) */
	public static int readPictureDegree(String path) {
		try {
			// A missing orientation tag reads as normal and gives 0.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also return 0, so only pure rotations are
			// reported.
			default:
				return 0;
			}
		} catch (Exception e) {
			// An unreadable file or one without EXIF data is treated as unrotated.
			return 0;
		}
	}

	/** 按目标尺寸采样解码，得到不小于约 w x h 的缩小图；文件不可读时返回 null */
	public static Bitmap getSmallBitmap(String path, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// A failed bounds decode leaves non-positive sizes, so sample stays 1 and the second
		// decode returns null.
		if (o.outWidth > 0 && o.outHeight > 0 && w > 0 && h > 0) {
			// Doubles while both halved sides still reach the target: 4000x3000 with w=1000, h=800
			// gives sample 2 (2000x1500), since 3000/4=750 is below 800.
			while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h)
				sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// Any multiple of 360, including -360, returns the same Bitmap object rather than a copy,
		// so callers must not recycle it as if it were a second bitmap.
		if (bitmap == null || degree % 360 == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degree);
		// The filtered copy is a new bitmap; the input is left unchanged.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** 圆角图；radius 足够大时为圆形 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null || radius <= 0)
			return bitmap;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clamped to half the shorter side: a 200x100 image with radius 80 uses 50, giving fully
		// round ends.
		float r = Math.min(radius, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	public static Bitmap getBitmapResize(Bitmap bitmap, int w, int h) {
		// Scales to exactly w by h, so a differing aspect ratio stretches the image.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// Bytes that are not a decodable image also yield null from decodeByteArray.
		return b == null || b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	private static String mkdirs(String dir) throws IOException {
		File f = new File(dir);
		// An existing folder passes; a plain file at that path makes mkdirs fail and throws.
		if (!f.isDirectory() && !f.mkdirs())
			throw new IOException("创建目录失败:" + dir);
		return f.getAbsolutePath();
	}

	/** 用户目录下 photo 子目录中一个新的照片文件路径 */
	public static String getImagePath(String userDir) throws IOException {
		if (userDir == null)
			throw new IOException("用户目录为空");
		// Named by the current millisecond, so two calls in the same millisecond get the same
		// path.
		return mkdirs(userDir + File.separator + "photo") + File.separator + System.currentTimeMillis() + ".jpg";
	}

	/** 用户目录下 temp/sub 临时目录(已创建) */
	public static String getSaveTemp(String userDir, String sub) throws IOException {
		if (userDir == null)
			throw new IOException("用户目录为空");
		return mkdirs(userDir + File.separator + "temp" + File.separator + sub);
	}

	private static String headPhotoDir(Context c) {
		// Built from the app's label, so a different label points to a different folder.
		return SAVE_PIC_PATH + File.separator + getApplicationName(c) + File.separator + "photo";
	}

	/** 本地头像文件路径：SAVE_PIC_PATH/应用名/photo/owner/userId.jpg */
	public static String getHeadPhotoPath(String owner, String userId, Context c) throws IOException {
		// Only the owner folder is created; the jpg itself is not.
		return mkdirs(headPhotoDir(c) + File.separator + owner) + File.separator + userId + ".jpg";
	}

	public static void deleteHeadPhotoDir(Context c) {
		delete(new File(headPhotoDir(c)));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// listFiles is null for a plain file, so recursion stops there; failed deletes are
		// ignored.
		if (children != null)
			for (File ch : children)
				delete(ch);
		f.delete();
	}

	/** 字节写入文件(覆盖)；失败时返回 null */
	public static File getFileFromBytes(byte[] b, String path) {
		File file = new File(path);
		OutputStream out = null;
		// Returns null on IOException after logging it; b must be non-null, because only
		// IOException is caught.
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// An existing file at path is overwritten.
			out = new FileOutputStream(file);
			out.write(b);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	public static String getApplicationName(Context c) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		CharSequence label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo());
		// Falls back to the package name when the app has no label.
		return label == null ? app.getPackageName() : label.toString();
	}

	/** 图片文件内容的 Base64 文本 */
	public static String encode(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Base64.DEFAULT inserts line breaks, so the text spans several lines for all but
			// small images.
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} finally {
			in.close();
		}
	}

	/** 把聊天图片复制到公共图片目录(Pictures/应用名)并通知媒体库 */
	public static void saveChatPic(String imgPath, String objid, Context c) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					getApplicationName(c));
			mkdirs(dir.getAbsolutePath());
			// Takes the extension only when the last dot follows the last slash: "/a/b.png" gives
			// ".png", and "/a.dir/b" gives ".jpg".
			String ext = imgPath.lastIndexOf('.') > imgPath.lastIndexOf('/') ? imgPath.substring(imgPath.lastIndexOf('.')) : ".jpg";
			// Characters not allowed in file names become underscores: "x/y:z" turns into "x_y_z".
			String name = (objid == null || objid.length() == 0 ? String.valueOf(System.currentTimeMillis()) : objid)
					.replaceAll("[\\\\/:*?\"<>|]", "_");
			// A file of the same name is overwritten.
			File dest = new File(dir, name + ext);
			in = new FileInputStream(imgPath);
			out = new FileOutputStream(dest);
			copy(in, out);
			// The scan broadcast makes the copy show up in gallery apps.
			c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
			Toast.makeText(c, "图片已保存到" + dest.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any failure, including a missing source file, is reported as a toast instead of
			// thrown.
			Toast.makeText(c, "保存图片失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			close(in);
			close(out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Reads until end of stream; the output is neither flushed nor closed here.
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	private static void close(java.io.Closeable c) {
		// Null-tolerant, and close failures are dropped so cleanup cannot replace the real
		// outcome.
		if (c != null)
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
	}
}
