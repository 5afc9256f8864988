/*
 * Combines a zoomable image with freehand red annotation. In view mode, touches go through normal
 * dispatch to the PhotoViewAttacher. In sign mode, DrawImageView takes the touches itself, maps
 * each point through the inverse of the image matrix and stores the strokes in bitmap coordinates.
 * onDraw applies the image matrix again so strokes follow zoom and pan, and save draws the same
 * paths onto a full-size copy of the bitmap. Loading a new image clears the strokes.
 */
package eb.android.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看与批注：可缩放拖动的图片；批注模式(DRAW_SIGN)下手指在图片上画红线。
 * 操作按钮"撤销"去掉最后一笔，模式按钮在"批注"和"移动"之间切换。getImageView().save() 保存带批注的图片。
 */
public class ImageView extends FrameLayout {
	/** 只查看(缩放、拖动) */
	public static final short DRAW_VIEW = 2;
	/** 批注签名 */
	public static final short DRAW_SIGN = 7;

	private final DrawImageView image;
	private final Button opButton;
	private final Button drawTypeButton;
	private final PhotoViewAttacher attacher;

	public ImageView(Context context) {
		this(context, null);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new DrawImageView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		attacher = new PhotoViewAttacher(image);
		LinearLayout bar = new LinearLayout(context);
		opButton = new Button(context);
		opButton.setText("撤销");
		opButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				image.undo();
			}
		});
		drawTypeButton = new Button(context);
		drawTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each press flips between the two modes; the button text names the mode that the
				// next press switches to.
				setDrawType(image.drawType == DRAW_SIGN ? DRAW_VIEW : DRAW_SIGN);
			}
		});
		bar.addView(opButton);
		bar.addView(drawTypeButton);
		addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setDrawType(DRAW_VIEW);
	}

	public void setDrawType(short type) {
		image.drawType = type;
		drawTypeButton.setText(type == DRAW_SIGN ? "移动" : "批注");
	}

	public void setOpButtonVisibility(int visibility) {
		opButton.setVisibility(visibility);
	}

	public void setDrawTypeButtonVisibility(int visibility) {
		drawTypeButton.setVisibility(visibility);
	}

	/** 整张图片适应显示区域 */
	public void zoomFitWidth() {
		attacher.update();
	}

	public void setImage(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
		// The strokes belong to the previous bitmap's coordinates, so they are dropped.
		image.strokes.clear();
		attacher.update();
	}

	public DrawImageView getImageView() {
		return image;
	}

	/** 显示图片并记录批注笔画(笔画坐标为图片坐标) */
	public static class DrawImageView extends android.widget.ImageView {
		short drawType = DRAW_VIEW;
		/**
		 * Paths in bitmap pixel coordinates, oldest first; undo removes from the end.
		 */
		final List<Path> strokes = new ArrayList<Path>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Bitmap bitmap;

		DrawImageView(Context context) {
			super(context);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			bitmap = bm;
			if (bm != null)
				paint.setStrokeWidth(Math.max(2f, Math.max(bm.getWidth(), bm.getHeight()) / 150f));
			super.setImageBitmap(bm);
		}

		void undo() {
			if (!strokes.isEmpty()) {
				strokes.remove(strokes.size() - 1);
				invalidate();
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent e) {
			// Outside sign mode, or when there is no bitmap, events go through normal dispatch.
			if (drawType != DRAW_SIGN || bitmap == null)
				return super.dispatchTouchEvent(e);
			Matrix inv = new Matrix();
			// Inverting the image matrix turns a view touch point into a bitmap pixel; e.g. at
			// scale 2 with no offset, a touch at (100, 40) becomes (50, 20).
			getImageMatrix().invert(inv);
			float[] p = { e.getX(), e.getY() };
			inv.mapPoints(p);
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Stops parent views from taking over the gesture while a stroke is being drawn.
				getParent().requestDisallowInterceptTouchEvent(true);
				Path path = new Path();
				path.moveTo(p[0], p[1]);
				strokes.add(path);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!strokes.isEmpty())
					strokes.get(strokes.size() - 1).lineTo(p[0], p[1]);
				break;
			default:
				break;
			}
			invalidate();
			// The event is consumed without calling super, so the view's ordinary touch handling
			// and its touch listeners never see sign-mode events.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int save = canvas.save();
			canvas.concat(getImageMatrix());
			for (Path s : strokes)
				canvas.drawPath(s, paint);
			canvas.restoreToCount(save);
		}

		/** 把图片连同批注按 JPEG 质量 quality 写入 path */
		public void save(String path, int quality) throws IOException {
			if (bitmap == null)
				throw new IOException("没有图片");
			// A mutable copy, so the displayed bitmap stays free of drawn strokes.
			Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(out);
			for (Path s : strokes)
				c.drawPath(s, paint);
			FileOutputStream fos = new FileOutputStream(path);
			try {
				if (!out.compress(Bitmap.CompressFormat.JPEG, quality, fos))
					throw new IOException("保存图片失败");
			} finally {
				// Closed even when compress fails, after which the IOException still propagates.
				fos.close();
			}
		}
	}
}
