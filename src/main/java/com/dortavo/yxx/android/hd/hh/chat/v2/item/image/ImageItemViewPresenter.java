/*
 * Binds one image chat message to its item view and keeps the view in step with the message's
 * download or upload. refreshLeftView and refreshRightView swap in the new entity, detach the
 * listener tied to the previous one, and then choose what to show from the download flag
 * (isDownload) or the send status. Images are requested from the ChatRepository with a fresh
 * LoadImageListener each time. All listener callbacks read mChatMsgEntity when they fire, so
 * progress uses the entity bound at that moment. mRightView is assigned only in refreshRightView,
 * so it must run before any right-side upload callback or button handler.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageItemViewPresenter extends ItemChatViewPresenter
    implements ImageItemViewContract.Presenter {
    /**
     * The view passed to the constructor, cast to the image contract; the same object is reused as
     * mRightView.
     */
    private ImageItemViewContract.View mView;
    /**
     * Null until refreshRightView casts mView to the right-side contract.
     */
    private ImageItemViewContract.RightView mRightView;
    /**
     * The message currently bound to this view; replaced on every refresh.
     */
    private ChatMsgEntityVO mChatMsgEntity;
    private static final String TAG = ImageItemViewPresenter.class.getName();
    private ChatRepository mChatMessageRepository;
    private Context mCtx;
    private String appId;
    /**
     * One upload listener per presenter, registered under the current message id in
     * refreshRightView for statuses 0, 4, 6 and 7.
     */
    private ChatRepository.UploadFileListener mUploadImageListener = new ChatRepository.UploadFileListener() {

        @Override
        public void uploadSuccess() {
            mRightView.hiddenResendButton();
        }

        @Override
        public void uploadFail() {
            // Only offer a resend while the local image file still exists
            File f = new File(mChatMsgEntity.getPath());
            if (f.exists()) {
                mRightView.showResendButton();
            }
        }

        @Override
        public void updateProgress(long uploadedSize) {
            mRightView.showProgessView();
            // Integer percentage, for example 512 uploaded of 2048 gives 51200 / 2048 = 25.
            int progess = (int) (uploadedSize * 100 / mChatMsgEntity.getFileSize());
            mRightView.setProgessValue(progess);
        }

        @Override
        public void startUpload() {
            mRightView.showProgessView();
            mRightView.setProgessValue(0);
        }
    };

    /**
     * The view must implement ImageItemViewContract.View, or the cast below throws
     * ClassCastException.
     */
    public ImageItemViewPresenter(ItemViewContract.View view, boolean isLeft,
        UserAvatorManager chatItemRepository,
        ChatRepository chatRepository, Context roomChatAct) {
        super(view, isLeft, chatItemRepository, chatRepository);
        mView = (ImageItemViewContract.View) view;
        mChatMessageRepository = chatRepository;
        mCtx = roomChatAct;

    }

    /**
     * Data is bound first, then the entity is swapped, and the old entity is passed on so its
     * download listener can be detached.
     */
    @Override
    public void refreshLeftView(ChatMsgEntityVO chatMsgEntity) {
        mView.bindDataToView(chatMsgEntity);
        ChatMsgEntityVO oldChatMsgEntity = this.mChatMsgEntity;
        this.mChatMsgEntity = chatMsgEntity;
        _refreshView(oldChatMsgEntity);
    }

    /**
     * isDownload 1 shows the reload button instead of loading; 0 and 2 both clear the image and
     * request it by numeric id; any other value leaves the view as it is.
     */
    private void _refreshView(ChatMsgEntityVO oldChatMsgEntity) {
        String objId = mChatMsgEntity.getObjid();
        if (oldChatMsgEntity != null) {
            String oldObjId = oldChatMsgEntity.getObjid();
            // Detaches the listener registered under the previous message's objid before a new
            // request is made.
            mChatMessageRepository.removeDownloadingListener(oldObjId);
        }
        ChatRepository.LoadImageListener loadImagelistener = newLoadImageListener();
        int isDownload = mChatMsgEntity.getIsDownload();
        if (isDownload == 1) {
            // Cleared so the previous message's bitmap is not shown while this one loads.
            mView.setChatContentImageView(null);
            mView.showReloadImageButton();

            mView.hiddenProgessView();

        } else if (isDownload == 0) {
            mView.setChatContentImageView(null);
            mView.hiddenReloadImageButton();
            int id = mChatMsgEntity.getId();
            mChatMessageRepository.getChatContentImage(id, loadImagelistener);
        } else if (isDownload == 2) {
            mView.setChatContentImageView(null);
            mView.hiddenReloadImageButton();
            int id = mChatMsgEntity.getId();
            mChatMessageRepository.getChatContentImage(id, loadImagelistener);
        }
    }

    /**
     * Each call creates a listener whose own mCurrentDownloadSize starts at 0.
     */
    private ChatRepository.LoadImageListener newLoadImageListener() {
        ChatRepository.LoadImageListener loadImagelistener = new ChatRepository.LoadImageListener() {
            private long mCurrentDownloadSize = 0;

            @Override
            public void loadSucess(Bitmap bitmap) {
                mView.hiddenProgessView();
                mView.setChatContentImageView(bitmap);
            }

            @Override
            public void loadFail() {
                mView.hiddenProgessView();
            }

            @Override
            public void updateDownLoadProgessValue(long dowloadSize) {
                int progessValue = 0;
                if (dowloadSize == 0) {
                    progessValue = 0;
                } else {
                    // Computed in double, then truncated, for example 1536 of 2048 gives 75.0 and
                    // then 75.
                    progessValue = (int) (dowloadSize * 100d / mChatMsgEntity.getFileSize());
                }
                // These checks only log when progress goes backwards or passes the file size; the
                // value is still shown.
                if (mCurrentDownloadSize > dowloadSize) {
                    Log.i(TAG, "dowloadSize 出错了");
                }
                mCurrentDownloadSize = dowloadSize;
                if (dowloadSize > mChatMsgEntity.getFileSize()) {
                    Log.i(TAG, "dowloadSize more than 100%");
                }
                mView.setProgessValue(progessValue);
            }

            @Override
            public void startDownLoadImage() {
                mView.showProgessView();
            }

            @Override
            public void finishDownLoadImage(String imgFilePath) {
                // Only the in-memory entity changes here; the path lets viewOriginImage and
                // openImageContextMenu find the file.
                mChatMsgEntity.setIsDownload(2);
                mChatMsgEntity.setPath(imgFilePath);
            }
        };
        return loadImagelistener;
    }

    /**
     * Swaps in the new entity, detaches the previous upload listener when the objid changes, then
     * picks the layout from the send status.
     */
    @Override
    public void refreshRightView(ChatMsgEntityVO mChatMsgEntityVO) {
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        mChatMsgEntity = mChatMsgEntityVO;
        mRightView = (ImageItemViewContract.RightView) mView;
        if (oldChatMsgEntity != null) {
            String oldObjId = oldChatMsgEntity.getObjid();
            String currentObjId = mChatMsgEntity.getObjid();
            if (!oldObjId.equals(currentObjId)) {
                // The listener is removed by numeric id, although the change is detected by objid.
                mChatMessageRepository.removeSendMessageUploadListener(oldChatMsgEntity.getId());
            }
        }

        int id = mChatMsgEntity.getId();
        String objId = mChatMsgEntity.getObjid();
        int sendStatus = mChatMsgEntity.getSendStatus();
        // A message that is not sent (2) and has no send in progress is reset and saved. The
        // switch below uses the status read after this reset.
        if (sendStatus != 2) {
            if (!mChatMessageRepository.isSendingMessage(id)) {
                resetChatMsgEntityFailSendStatus(mChatMsgEntity);
                mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
                sendStatus = mChatMsgEntity.getSendStatus();
            }
        }
        // 0, 4, 6 and 7 show upload progress and attach mUploadImageListener; 1, 3 and 5 show the
        // resend button; 2 takes the download path; any other value changes nothing.
        switch (sendStatus) {
            case 0:
            case 4:
            case 6:
            case 7:
                mChatMessageRepository.getChatContentImage(id, newLoadImageListener());
                mRightView.showProgessView();
                mRightView.hiddenReloadImageButton();
                mRightView.hiddenResendButton();
                int uploadedSize = (int) mChatMessageRepository
                    .getUploadFileProgess(id);
                // For example, 1000 uploaded of 4000 gives 25.
                int progess = (int) (uploadedSize * 100 / mChatMsgEntity.getFileSize());
                mRightView.setProgessValue(progess);
                mChatMessageRepository
                    .setSendMessageUploadListener(id, mUploadImageListener);
                break;
            case 1:
            case 3:
            case 5:
                mChatMessageRepository.getChatContentImage(id, newLoadImageListener());
                mRightView.hiddenProgessView();
                mRightView.showResendButton();
                break;

            case 2:
                mRightView.hiddenProgessView();
                mRightView.hiddenResendButton();
                // The old entity is passed so its download listener is detached.
                _refreshView(oldChatMsgEntity);
                break;
        }
    }

    public void resendMessage() {
    }

    public void uploadImage(ChatMsgEntityVO entity) {
        UploadImageRepository.UploadImageListener listener = new UploadImageRepository.UploadImageListener() {

            @Override
            public void uploadSuccess() {
                mRightView.hiddenResendButton();
            }

            @Override
            public void uploadFail() {
                mRightView.showResendButton();
            }

            @Override
            public void updateProgress(long uploadedSize) {
                mRightView.showProgessView();
                int progess = (int) (uploadedSize * 100 / mChatMsgEntity.getFileSize());
                mRightView.setProgessValue(progess);
            }

            @Override
            public void startUpload() {
                mRightView.showProgessView();
                mRightView.setProgessValue(0);
            }

            @Override
            public void finishUpload() {

            }
        };
    }

    /**
     * Hides the reload button and requests the image again; the progress view appears once
     * startDownLoadImage is called back.
     */
    @Override
    public void reloadChatContentImage() {
        mView.hiddenReloadImageButton();
        ChatRepository.LoadImageListener loadImagelistener = newLoadImageListener();
        int id = mChatMsgEntity.getId();
        mChatMessageRepository.getChatContentImage(id, loadImagelistener);
    }

    /**
     * The status is saved and the event posted before the refresh, so refreshRightView reads the
     * status set here. The entity is passed in again with the same objid, so no upload listener is
     * removed.
     */
    @Override
    public void resendImageMessage() {
        resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
        mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
        AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));
        refreshRightView(mChatMsgEntity);
    }

    /**
     * Opens the full image only when the path is non-empty and the file exists, passing it with
     * the list from getAllImage; otherwise it shows the not-downloaded tip.
     */
    @Override
    public void viewOriginImage() {
        String path = mChatMsgEntity.getPath();
        if (TextUtils.isEmpty(path)) {
            mView.showImageNotDownloadTip();
        } else {
            File imgFile = new File(path);
            if (!imgFile.exists()) {
                mView.showImageNotDownloadTip();
            } else {
                List<String> allImage = mChatMessageRepository.getAllImage();
                ArrayList<String> tempList = (ArrayList<String>) allImage;
                mView.showOriginImage(path, tempList);
            }
        }
    }

    /**
     * Uses the same path and file checks as viewOriginImage before showing the menu.
     */
    @Override
    public void openImageContextMenu() {
        String path = mChatMsgEntity.getPath();
        if (TextUtils.isEmpty(path)) {
            mView.showImageNotDownloadTip();
        } else {
            File imgFile = new File(path);
            if (!imgFile.exists()) {
                mView.showImageNotDownloadTip();
            } else {
                mView.showImageContextMenu();
            }
        }
    }

    @Override
    public void viewAllChatImages() {
        List<String> allImage = mChatMessageRepository.getAllImage();
        ArrayList<String> tempList = (ArrayList<String>) allImage;
        mView.showAllChatImages(tempList);
    }

    /**
     * Passes the stored path as it is, without the file check made by the viewing methods.
     */
    @Override
    public void forwardImage() {
        int sessionType = mChatMsgEntity.getSessionType();
        String path = mChatMsgEntity.getPath();
        mView.showForwardImagePage(sessionType, path);
    }

    /**
     * Returns two elements: the path at index 0 and the objid at index 1.
     */
    @Override
    public String[] getImagePath() {
        String path = mChatMsgEntity.getPath();
        String objid = mChatMsgEntity.getObjid();
        String[] s = new String[] {path, objid};
        return s;
    }
}
