/*
 * Routes taps on the share grid to a share action. Positions 0 and 1 go to QQ and Qzone, 2 and 3
 * to a WeChat chat and the WeChat timeline, and 4 opens WeiboShareActivity with the entity under
 * the "shareEntity" extra. After every tap it runs the onShareItemClick hook, then closes the
 * popup if it is showing.
 */
package com.dortavo.payandshare.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortavo.payandshare.share.weibo.WeiboShareActivity;

public class ShareItemOnClickListener implements AdapterView.OnItemClickListener {

	public ShareEntity mShareEntity;
	public Activity activity;
	public PopupWindow mPopupWindow;
	public ShareUntils mShareUtils;

	public ShareItemOnClickListener(Activity activity, PopupWindow mPopupWindow, ShareEntity mShareEntity, ShareUntils mShareUntils) {
		this.mShareEntity = mShareEntity;
		this.activity = activity;
		this.mPopupWindow = mPopupWindow;
		this.mShareUtils = mShareUntils;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// With a null entity a tap does nothing at all, not even closing the popup.
		if (mShareEntity != null){
			if (postion == 0){//分享腾讯qq
				mShareUtils.shareToQQ(0);    	
			} else if (postion == 1){//QQ空间
				mShareUtils.shareToQzone(1);
			} else if (postion == 2){//微信好友
				mShareUtils.wechatShare(0);
			} else if (postion == 3){//微信朋友圈
				mShareUtils.wechatShare(1);
			} else if (postion == 4){//新浪微博
				Intent i = new Intent(activity, WeiboShareActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("shareEntity", mShareEntity);
				i.putExtras(b);
				activity.startActivity(i);
			}
			onShareItemClick(postion);
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
		}
	} 

	/**
	 * Empty hook run after each handled tap with its position. Positions past 4, from extra grid
	 * items, reach only this hook.
	 */
	public void onShareItemClick(int postion) {

	}

}
