/*
 * Declares the MVP contract for file messages in chat. View lists what a presenter can ask a row
 * to show or open. LeftView adds nothing, RightView adds upload status and a resend button, and
 * Presenter lists the user actions a row passes on. FileItemView implements View and calls
 * viewFile, forwardFile, viewFileDir and downloadFile from its listeners.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewContract;

public interface FileItemViewContract {
    /**
     * The operations a presenter uses to drive one file row, on top of the base chat item view.
     */
    interface View extends ItemChatViewContract.View {
        /**
         * 打开文件详情页面
         * @param filePath 文件路径
         * @param zipRarFileName 压缩文件的名称
         */
        void openFileDetailPage(String filePath, String zipRarFileName);

        /**
         * 显示未找到文件提示
         */
        void showNotFileTip();

        /**
         * 打开文件转发页面
         * @param fileName 文件名称
         * @param hhType 会话类型
         */
        void openForwardPage(String fileName, int hhType);

        /**
         * 打开文件目录页面
         */
        void openFileDirPage(String fileName);

        /**
         * 设置文件的图标
         * @param fileName 文件名称
         */
        void setFileIcon(String fileName);

        /**
         * 显示进度条
         */
        void showProgessView();

        /**
         * 隐藏进度条
         */
        void hiddenProgessView();

        /**
         * 设置当前进度条的进度数值
         * @param progess 当前进度
         */
        void setProgessValue(int progess);

        /**
         * 显示下载失败文件提示
         */
        void showDownloadFailTip();

        /**
         * 显示下载完成文件提示
         */
        void showDownloadSuccessTip();

        /**
         * 显示未下载文件提示
         */
        void showNotDownloadTip();

        /**
         * 显示下载中文件提示
         */
        void showDownloadingTip();

        /**
         * 设置文件的名称
         * @param name 文件名称
         */
        void setFileName(String name);

        /**
         * 显示文件下载按钮
         */
        void showDownloadButton();

        /**
         * 隐藏文件下载按钮
         */
        void hiddenDownloadButton();
    }

    /**
     * Declares nothing beyond View.
     */
    interface LeftView extends View {

    }

    /**
     * Adds the upload status tips and the resend button on top of View.
     */
    interface RightView extends View {
        /**
         * 显示上传失败文件提示
         */
        void showUploadFail();

        /**
         * 显示上传成功文件提示
         */
        void showUploadSuccess();

        /**
         * 显示上传中文件提示
         */
        void showUploading();

        /**
         * 显示消息重发按钮
         */
        void showResendButton();

        /**
         * 隐藏消息重发按钮
         */
        void hiddenResendButton();
    }

    /**
     * resendMessage is the only action here that FileItemView does not call itself.
     */
    interface Presenter extends ItemChatViewContract.Presenter {
        /**
         * 处理文件的点击事件
         */
        void viewFile();

        /**
         * 转发文件
         */
        void forwardFile();

        /**
         * 查看文件目录
         */
        void viewFileDir();

        /**
         * 下载文件
         */
        void downloadFile();

        /**
         * 重发消息
         */
        void resendMessage();
    }
}
