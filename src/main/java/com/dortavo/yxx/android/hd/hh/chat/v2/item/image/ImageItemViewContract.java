/*
 * Defines how an image chat item's presenter and view talk to each other. The presenter receives
 * user actions such as reload, view, forward and the context menu, and the view exposes display
 * updates. LeftView adds nothing, and RightView adds resend controls.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.graphics.Bitmap;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

import java.util.ArrayList;

/**
 * 图片消息契约类
 * 
 *
 */
public interface ImageItemViewContract {

    interface Presenter extends ItemChatViewContract.Presenter {
        void reloadChatContentImage();
        void resendImageMessage();
		void viewOriginImage();
		void openImageContextMenu();
		void viewAllChatImages();
		void forwardImage();
		/**
		 * Callers index the result as the image path at 0 and the objid at 1.
		 */
		String[] getImagePath();
    }

    interface View extends ItemChatViewContract.View {
    	 void setChatContentImageView(Bitmap bitmap);
    	 void showReloadImageButton();
    	 void hiddenReloadImageButton();
    	 void showProgessView();
    	 void hiddenProgessView();
    	 void setProgessValue(int value);
    	 void bindDataToView(ChatMsgEntityVO entity);
    	 void showImageNotDownloadTip();
    	 void showOriginImage(String imageFilePath,ArrayList<String> imageList);
		 void showImageContextMenu();
		 void showAllChatImages(ArrayList<String> imageFilePaths);
		 void showForwardImagePage(int hhType,String imagePath);
    }
    
    /**
     * Offers the same operations as View under a separate type.
     */
    interface LeftView extends View{
    	
    }
    
    interface RightView extends View{
    	//显示重新发送按钮	
    	void showResendButton();
    	//隐藏重新发按钮
    	void hiddenResendButton();
    }
}
