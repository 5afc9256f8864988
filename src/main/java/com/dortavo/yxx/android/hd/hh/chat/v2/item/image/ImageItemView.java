/*
 * Shows an image chat message and turns its taps into presenter calls. The superclass builds the
 * item from itemLayoutId; the overridden setViewHolder and initViewHolder add the image, progress
 * text and reload button, and initView wires their listeners. The presenter then drives the
 * display through the View contract methods. The show methods here open the viewer, forward or
 * all-images screens with Intents, or offer a context menu.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.imageviews.ImageViewActivity;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ChatAllImg;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.android.utils.PictureUtils;

import java.util.ArrayList;

/**
 * 图片消息子类
 * 
 * 
 */
public class ImageItemView extends ItemChatView implements ImageItemViewContract.View {
	protected ImageItemViewContract.Presenter mPresenter;
	private ViewHolder mViewHolder;

	public ImageItemView(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	/**
	 * Keeps the presenter in the superclass and also as the image contract type; the cast fails
	 * for any other presenter.
	 */
	public void setPresenter(ItemViewContract.Presenter presenter) {
		super.setPresenter(presenter);
		this.mPresenter = (ImageItemViewContract.Presenter) presenter;
	}

	protected void setViewHolder(ViewHolder viewHolder) {
		super.setViewHolder(viewHolder);
		this.mViewHolder = viewHolder;
	}

	/**
	 * The superclass fills its own holder fields first. mViewHolder must already be set through
	 * setViewHolder.
	 */
	protected void initViewHolder(View parentView) {
		super.initViewHolder(parentView);
		mViewHolder.chatContentImageView = (ImageView) parentView.findViewById(R.id.iv_chatcontent);
		mViewHolder.progressTextView = (TextView) parentView.findViewById(R.id.tv_jd);
		mViewHolder.reLoadBtn = (Button) parentView.findViewById(R.id.btn_reload);
	}
	
	public void setContentImageNotPic(){
		mViewHolder.chatContentImageView.setImageResource(R.drawable.nopicture);
	}

	/**
	 * Starts with the placeholder picture until the presenter supplies a bitmap.
	 */
	protected void initView() {
		super.initView();
		mViewHolder.chatContentImageView.setImageResource(R.drawable.nopicture);
		mViewHolder.reLoadBtn.setBackgroundResource(R.drawable.reload);
		mViewHolder.reLoadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is hidden before reloading; showReloadImageButton brings it back if
				// the presenter calls it again.
				mViewHolder.reLoadBtn.setVisibility(View.GONE);
				mPresenter.reloadChatContentImage();
			}
		});

		mViewHolder.chatContentImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPresenter.viewOriginImage();
			}
		});
		// 设置图片监听,主要是长按菜单
		mViewHolder.chatContentImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mPresenter.openImageContextMenu();
				// Returning true consumes the long press, so releasing the touch does not also
				// deliver a click.
				return true;
			}
		});

	}

	@Override
	public void setChatContentImageView(Bitmap bitmap) {
		// A null bitmap, as after a failed load, shows the placeholder instead.
		if (bitmap == null) {
			mViewHolder.chatContentImageView.setImageResource(R.drawable.nopicture);
		} else {
			mViewHolder.chatContentImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void showReloadImageButton() {
		mViewHolder.reLoadBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenReloadImageButton() {
		mViewHolder.reLoadBtn.setVisibility(View.GONE);
	}

	@Override
	public void showProgessView() {
		mViewHolder.progressTextView.setVisibility(View.VISIBLE);
		mViewHolder.progressTextView.setText("正在下载");
	}

	@Override
	public void hiddenProgessView() {
		mViewHolder.progressTextView.setVisibility(View.GONE);
	}

	@Override
	public void setProgessValue(int value) {
		// Shows the value as a percentage, for example 42 becomes "42%", replacing the downloading
		// text set by showProgessView.
		mViewHolder.progressTextView.setText(value + "%");
	}

	@Override
	public void bindDataToView(ChatMsgEntityVO entity) {
		mViewHolder.chatContentImageView.setTag(entity.getObjid());
	}
	
	@Override
	public void showImageNotDownloadTip() {
		Toast.makeText(mContext, "图片未下载", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showOriginImage(String imageFilePath, ArrayList<String> imageList) {
		// The viewer opens at position 0 of imageList with the given path, and isSign is passed as
		// false.
		Intent intent = new Intent();
		intent.putExtra("path", imageFilePath);
		intent.putExtra("isSign", false);
		intent.putStringArrayListExtra("imgTotalNumPath", imageList);
		intent.putExtra("position", 0);
		intent.setClass(mContext, ImageViewActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void showImageContextMenu() {
		// Item indices match the switch cases below: 0 forwards, 1 shows all chat images, 2 saves
		// and 3 closes.
		final String[] m_Items = { "发送给好友", "查看聊天图片", "保存图片", "取消" };
		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(mContext);
		listDialogBuilder.setItems(m_Items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mPresenter.forwardImage();
					break;
				case 1:
					mPresenter.viewAllChatImages();
					break;
				case 2:
					// getImagePath must return at least two entries, the image path at index 0 and
					// the objid at index 1, or the indexing throws.
					String[] strings = mPresenter.getImagePath();
					String imgPath = strings[0];
					String objid = strings[1];
					PictureUtils.saveChatPic(imgPath, objid, mContext);
					break;
				case 3:
					dialog.dismiss();
					break;
				}
			}
		});
		listDialogBuilder.create().show();
	}

	@Override
	public void showForwardImagePage(int hhType, String imagePath) {
		// Opens the forward screen with type "img", the image path and the hhType value.
		Intent intent = new Intent();
		intent.setClass(mContext, ChatForward.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("hhType", hhType);
		intent.putExtra("type", "img");
		mContext.startActivity(intent);
	}

	@Override
	public void showAllChatImages(ArrayList<String> imageFilePaths) {
		Intent intentAllImg = new Intent();
		intentAllImg.setClass(mContext, ChatAllImg.class);
		intentAllImg.putStringArrayListExtra("listContent", imageFilePaths);
		mContext.startActivity(intentAllImg);
	}

	/**
	 * Extends the base holder, so the superclass's fields and these three live in one object.
	 */
	public static class ViewHolder extends ItemChatView.ViewHolder {
		public TextView progressTextView;
		public ImageView chatContentImageView;
		public Button reLoadBtn;
	}
}
