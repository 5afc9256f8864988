/*
 * One page of the image pager: it inflates a layout with a zoomable image, a sequence label and a
 * save-and-send button, and setData fills them from a JSONObject. setData reads the path and
 * flags, and the single-image flag switches the image view's draw type and button visibility. It
 * then decodes a downscaled, rotation-corrected bitmap from the path and shows it. The save button
 * writes the displayed image into the message object directory and returns the new path to the
 * hosting Activity. A holder can free the bitmap with recycle and later decode it again from the
 * stored object with reload.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;

import eb.android.utils.PictureUtils;
import eb.android.view.image.ImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowImgViewPagerItemView extends FrameLayout {

    /**
     * Used to reach the hosting Activity; the save button casts it, so this view must be created
     * with an Activity context.
     */
    private Context context;
    private JSONObject mObject;
    public ImageView mAlbumImageView;
    private TextView mAlbumTextView;
    private Button btnSaveSend;
    private String path;
    private boolean isSign;
    /**
     * Bitmap currently decoded for this page; it is freed only through recycle.
     */
    private Bitmap mBitmap;

    public ShowImgViewPagerItemView(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    public ShowImgViewPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then added as the single child of this FrameLayout.
        View view = inflater.inflate(R.layout.hudong_chat_camera_viewpager_item, null);
        mAlbumImageView = (ImageView) view.findViewById(R.id.iv_hudong_chat_camera);
        mAlbumTextView = (TextView) view.findViewById(R.id.tv_hudong_chat_camera_sequence);
        btnSaveSend = (Button) view.findViewById(R.id.btn_save_send);
        addView(view);
    }

    /**
     * 通过外部接口更新其中的值
     */
    public void setData(JSONObject object) {
        // Kept whole so that reload can read the path again later. The keys path, sequence,
        // imgTotal and isSign are required; a missing one jumps to the JSONException catch and no
        // image is set.
        mObject = object;
        try {
            path = object.getString("path");

            int sequence = object.getInt("sequence");

            int total = object.getInt("imgTotal");
            isSign = object.getBoolean("isSign");
            if (isSign) {
                mAlbumTextView.setVisibility(View.GONE);
                // The single-image case uses draw type 7 and shows the op and draw-type buttons;
                // the paged case below uses type 2 and hides them.
                mAlbumImageView.setDrawType((short) 7);
                mAlbumImageView.setOpButtonVisibility(View.VISIBLE);
                mAlbumImageView.setDrawTypeButtonVisibility(View.VISIBLE);
                mAlbumImageView.zoomFitWidth();// 图片全部显示操作
            } else {
                mAlbumTextView.setVisibility(View.GONE);
                btnSaveSend.setVisibility(View.GONE);
                mAlbumImageView.setDrawType((short) 2);
                mAlbumImageView.setDrawTypeButtonVisibility(View.GONE);
                mAlbumImageView.setOpButtonVisibility(View.GONE);
                mAlbumImageView.zoomFitWidth();// 图片全部显示操作
            }
            // The label is 1-based: sequence 0 of total 3 reads "1 / 3".
            mAlbumTextView.setText("" + (sequence + 1) + " / " + total);
            btnSaveSend.setVisibility(View.VISIBLE);
            btnSaveSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String dir = IMManager.getMsgObjDir();
                        // The extension is taken from the last dot; e.g. "/sd/a.b/pic.jpg" gives
                        // ".jpg", and the file is saved as dir + separator + current millis +
                        // ".jpg". A path with no dot makes substring(-1) throw, and the catch
                        // turns that into the failure toast.
                        int spot = path.lastIndexOf(".");
                        // 后缀已包含 "."
                        String prefix = path.substring(spot);
                        String str = dir + File.separator + System.currentTimeMillis() + prefix;
                        // Writes the image currently held by the view, at quality 80, to the new
                        // file name.
                        mAlbumImageView.getImageView().save(str, 80);
                        Intent intent = new Intent();
                        // The hosting Activity receives result code 3 with the saved file under
                        // the "path" extra, and then finishes.
                        intent.putExtra("path", str);
                        ((Activity) context).setResult(3, intent);
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 获取图片
            int degree = PictureUtils.readPictureDegree(path);
            // Decoded within a 480 by 800 bound, then rotated by the degree read from the file
            // just before.
            mBitmap = PictureUtils.getSmallBitmap(path, 480, 800);
            mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
            mAlbumImageView.setImage(mBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the bitmap and clears the field; repeated calls, or calls before any load, do nothing.
     */
    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Decodes the bitmap again from the stored object's path, the same way setData does. setData
     * must have run first, because mObject is read here. On a JSON error the image view gets
     * whatever mBitmap holds, which is null after recycle.
     */
    public void reload() {
        try {
            String path = mObject.getString("path");
            // 获取图片
            int degree = PictureUtils.readPictureDegree(path);
            mBitmap = PictureUtils.getSmallBitmap(path, 480, 800);
            mBitmap = PictureUtils.rotaingImageView(degree, mBitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAlbumImageView.setImage(mBitmap);
    }

}
