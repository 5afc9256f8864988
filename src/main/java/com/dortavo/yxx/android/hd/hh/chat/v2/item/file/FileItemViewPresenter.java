/*
 * Presents a chat file message in a list row, driving either the incoming (left) layout through
 * download state or the outgoing (right) layout through upload state. A refresh call stores the
 * entity in mChatMsgEntity and drops repository listeners tied to the previous entity when the row
 * now shows a different objid. It then reconciles the stored status with what the repository is
 * actually doing and picks view calls from that status. User actions (download, resend, forward,
 * open directory, view) all read that same stored entity, so each relies on a refresh having run
 * first; progress values are percentages of the entity's file size.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file;

import android.text.TextUtils;

import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;

import java.io.File;

public class FileItemViewPresenter extends ItemChatViewPresenter implements FileItemViewContract.Presenter {

    private FileItemViewContract.View mView;
    private ChatMsgEntityVO mChatMsgEntity;
    private FileItemViewContract.RightView mRightView;
    private ChatRepository mChatMessageRepository;
    private String appId;
    /**
     * Upload callbacks for the outgoing row; refreshRightView registers this listener with the
     * repository per message id, and it writes to mRightView, which only refreshRightView assigns.
     */
    private ChatRepository.UploadFileListener mUploadFileListener = new ChatRepository.UploadFileListener() {
        @Override
        public void uploadSuccess() {
            mRightView.hiddenResendButton();
            mRightView.hiddenProgessView();
            mRightView.showUploadSuccess();
        }

        @Override
        public void uploadFail() {
            // On failure the resend button appears only while the local file still exists at the
            // entity's path; otherwise the row keeps what it was showing.
            File file = new File(mChatMsgEntity.getPath());
            if (file.exists()) {
                mRightView.showResendButton();
            }
        }

        @Override
        public void updateProgress(long uploadedSize) {
            mRightView.showProgessView();
            // The multiplication runs in long before the int cast, so large sizes don't overflow
            // int; e.g. 512 of 2048 bytes uploaded gives 100*512/2048 = 25.
            int progess = (int) (100 * uploadedSize / mChatMsgEntity.getFileSize());
            mRightView.setProgessValue(progess);
        }

        @Override
        public void startUpload() {
            mRightView.showProgessView();
            mRightView.setProgessValue(0);
        }
    };


    public FileItemViewPresenter(ItemViewContract.View view, boolean leftViewFlag, UserAvatorManager userAvatorManager, ChatRepository chatMessageRepository) {
        super(view, leftViewFlag, userAvatorManager, chatMessageRepository);
        // The view passed in must also implement FileItemViewContract.View, or this cast throws
        // ClassCastException.
        mView = (FileItemViewContract.View) view;
        mChatMessageRepository = chatMessageRepository;
    }

    @Override
    public void refreshLeftView(ChatMsgEntityVO chatMsgEntityVO) {
        // The previous entity is kept so _refreshView can tell whether this row was rebound to
        // another message.
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        mChatMsgEntity = chatMsgEntityVO;
        _refreshView(oldChatMsgEntity);
    }

    private void _refreshView(ChatMsgEntityVO oldChatMsgEntity) {

        // When the row now shows a different objid, the download listener of the old message is
        // removed so its progress no longer drives this view.
        if (oldChatMsgEntity != null && !oldChatMsgEntity.getObjid().equals(mChatMsgEntity.getObjid())) {
            String oldObjId = oldChatMsgEntity.getObjid();
            mChatMessageRepository.removeDownloadingListener(oldObjId);
        }

        int isDownload = mChatMsgEntity.getIsDownload();
        String objId = mChatMsgEntity.getObjid();
        // A stored status of 3 with no download running in the repository becomes 1 and is
        // persisted, and isDownload is re-read so the switch shows the fail tip and download
        // button instead of a progress bar that would not move.
        if (isDownload == 3 && !mChatMessageRepository.isDownload(objId)) {
            mChatMsgEntity.setIsDownload(1);
            mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
            isDownload = mChatMsgEntity.getIsDownload();
        }

        String desc = mChatMsgEntity.getDesc();
        mView.setFileIcon(desc);
        mView.setFileName(desc);

        // Statuses outside 0 to 3 match no case and leave the status-specific views as they were.
        switch (isDownload) {

            case 0: //未下载
                mView.showNotDownloadTip();
                mView.showDownloadButton();
                mView.hiddenProgessView();
                break;

            case 3://下载中
                mView.showDownloadingTip();
                mView.showProgessView();
                mView.hiddenDownloadButton();

                // Progress is read once per refresh from the repository; e.g. 300 of 1200 bytes
                // gives 100*300/1200 = 25.
                long progess = mChatMessageRepository.getDownloadProgess(objId);
                int value = (int) (100 * progess / mChatMsgEntity.getFileSize());
                mView.setProgessValue(value);
                break;

            case 2://下载成功
                mView.showDownloadSuccessTip();
                mView.hiddenDownloadButton();
                mView.hiddenProgessView();
                break;

            case 1://下载失败
                mView.showDownloadFailTip();
                mView.showDownloadButton();
                mView.hiddenProgessView();
                break;
        }
    }

    /**
     * 渲染rightView
     *
     * @param chatMsgEntityVO
     */
    @Override
    public void refreshRightView(ChatMsgEntityVO chatMsgEntityVO) {

        ChatMsgEntityVO oldChatMsgEntity = this.mChatMsgEntity;
        mChatMsgEntity = chatMsgEntityVO;
        // The right layout is the same object as mView, cast to the RightView contract;
        // mUploadFileListener depends on this assignment.
        mRightView = (FileItemViewContract.RightView) mView;


        // On rebinding to another message, both the upload listener (keyed by id) and the download
        // listener (keyed by objid) of the old entity are removed.
        if (oldChatMsgEntity != null && !oldChatMsgEntity.getObjid().equals(mChatMsgEntity.getObjid())) {
            mChatMessageRepository.removeSendMessageUploadListener(oldChatMsgEntity.getId());
            mChatMessageRepository.removeDownloadingListener(oldChatMsgEntity.getObjid());
        }

        int id = mChatMsgEntity.getId();
        int sendStatus = mChatMsgEntity.getSendStatus();

        // A status other than 2 whose message the repository is not currently sending is reset by
        // the inherited helper and persisted, then re-read, so the switch uses the adjusted value.
        if (sendStatus != 2 && !mChatMessageRepository.isSendingMessage(id)) {
            resetChatMsgEntityFailSendStatus(mChatMsgEntity);
            mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
            sendStatus = mChatMsgEntity.getSendStatus();
        }

        String desc = mChatMsgEntity.getDesc();
        mView.setFileIcon(desc);
        mView.setFileName(desc);

        switch (sendStatus) {

            // These four statuses all render as uploading; the current progress is shown and
            // mUploadFileListener is attached so later progress and the final result reach this
            // row.
            case 0://上传中
            case 4:
            case 6:
            case 7:
                mRightView.showUploading();
                mRightView.showProgessView();
                mRightView.showUploading();
                mRightView.hiddenResendButton();
                mRightView.hiddenDownloadButton();


                long progess = mChatMessageRepository.getUploadFileProgess(id);
                int value = (int) (100 * progess / mChatMsgEntity.getFileSize());
                mRightView.setProgessValue(value);
                mChatMessageRepository.setSendMessageUploadListener(id, mUploadFileListener);
                break;

            case 2://上传成功
                mRightView.hiddenProgessView();
                mRightView.hiddenResendButton();

                // After a successful upload the download button appears only if the local copy is
                // gone.
                if (isFileExist()) {
                    mRightView.hiddenDownloadButton();
                } else {
                    mRightView.showDownloadButton();
                }
                mRightView.showUploadSuccess();
                break;

            case 1://上传失败
            case 3:
            case 5:
                mRightView.showUploadFail();
                mRightView.showResendButton();
                mRightView.hiddenDownloadButton();
                mRightView.hiddenProgessView();
                break;
        }
    }

    /**
     * Returns false for a null or empty path without touching the file system; otherwise reports
     * whether the file exists now.
     */
    private boolean isFileExist() {
        String filePath = mChatMsgEntity.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath).exists();
        } else {
            return false;
        }
    }

    @Override
    public void resendMessage() {
        // The status is reset and persisted before the resend event is posted on AppBus, then the
        // row is re-rendered with the same entity, so no listeners are removed and the switch runs
        // on the new status.
        resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
        mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
        AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));
        refreshRightView(mChatMsgEntity);
    }

    @Override
    public void downloadFile() {

        // 隐藏下载按钮,显示下载中提示
        mView.hiddenDownloadButton();
        mView.showDownloadingTip();

        int id = this.mChatMsgEntity.getId();
        mChatMessageRepository.downloadFile(id, new ChatRepository.DownloadListener() {
            @Override
            public void updateDownloadProgessValue(long progess) {
                mView.showProgessView();
                int value = (int) (100 * progess / mChatMsgEntity.getFileSize());
                mView.setProgessValue(value);
            }

            @Override
            public void startDownload() {
                mChatMsgEntity.setIsDownload(3);
                mView.showProgessView();
                mView.showDownloadingTip();
                mView.setProgessValue(0);
            }

            @Override
            public void loadSuccess(String objId, String localPath) {
                // The local path is stored before sendHasDownloadFileMessage so the entity passed
                // on carries where the file now lives.
                mChatMsgEntity.setPath(localPath);
                mChatMsgEntity.setIsDownload(2);
                mChatMessageRepository.sendHasDownloadFileMessage(mChatMsgEntity);
            }

            @Override
            public void loadFail() {
                mChatMsgEntity.setIsDownload(1);
                mView.hiddenProgessView();
                mView.showDownloadFailTip();
                mView.showDownloadButton();
            }

            @Override
            public void finishDownload() {
                mView.hiddenProgessView();
                mView.showDownloadSuccessTip();
            }
        });
    }

    @Override
    public void forwardFile() {
        String filePath = mChatMsgEntity.getPath();
        // forwardFile, viewFileDir and viewFile share this guard: a non-empty path to an existing
        // file opens the page, anything else shows the no-file tip.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            int sessionType = mChatMsgEntity.getSessionType();
            mView.openForwardPage(filePath, sessionType);
        } else {
            mView.showNotFileTip();
        }
    }

    @Override
    public void viewFileDir() {
        String filePath = mChatMsgEntity.getPath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            mView.openFileDirPage(filePath);
        } else {
            mView.showNotFileTip();
        }
    }

    @Override
    public void viewFile() {
        String filePath = mChatMsgEntity.getPath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            String realFileName = mChatMsgEntity.getDesc();
            mView.openFileDetailPage(filePath, realFileName);
        } else {
            mView.showNotFileTip();
        }
    }
}
