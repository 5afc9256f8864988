/*
 * Shows a file message inside a chat row and passes user actions to the presenter: a tap views the
 * file, a long press opens a menu to forward it or browse files, and the download button starts a
 * download. The other contract methods are what a presenter calls to open pages, set the icon and
 * name, and drive the progress bar, the status text and the download button. The typed holder and
 * presenter are kept next to the base class copies. setViewHolder must run before initViewHolder,
 * because initViewHolder fills the stored holder.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.imageviews.ImageViewActivity;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.utils.openFiles;

import java.io.File;
import java.util.ArrayList;

public class FileItemView extends ItemChatView implements FileItemViewContract.View {
    /**
     * Same object given to the base class, kept cast to the file presenter; setPresenter throws
     * ClassCastException for any other presenter type.
     */
    protected FileItemViewContract.Presenter mPresenter;
    /**
     * Typed copy of the holder passed to the base class.
     */
    private FileItemView.ViewHolder mViewHolder;

    public FileItemView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void setPresenter(ItemViewContract.Presenter presenter) {
        super.setPresenter(presenter);
        this.mPresenter = (FileItemViewContract.Presenter) presenter;
    }

    protected void setViewHolder(FileItemView.ViewHolder viewHolder) {
        super.setViewHolder(viewHolder);
        this.mViewHolder = viewHolder;
    }

    @Override
    protected void initViewHolder(View itemView) {
        super.initViewHolder(itemView);
        // Fills the fields of the holder stored by setViewHolder; if that was not called,
        // mViewHolder is null here and this fails.
        this.mViewHolder.contentLayoutView = itemView.findViewById(R.id.rl_center_content);
        this.mViewHolder.chatContentImageView = (ImageView) itemView.findViewById(R.id.iv_chatcontent);
        this.mViewHolder.chatContentTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        this.mViewHolder.fileTipTextView = (TextView) itemView.findViewById(R.id.tv_download_file);
        this.mViewHolder.jdProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_jd);
        this.mViewHolder.downloadBtn = (Button) itemView.findViewById(R.id.btn_download);
    }

    @Override
    protected void initView() {
        super.initView();

        mViewHolder.chatContentTextView.setTextColor(mContext.getResources().getColor(
                R.color.bl));
        mViewHolder.fileTipTextView.setTextColor(mContext.getResources().getColor(
                R.color.bl));
        // A short tap on the bubble leaves it to the presenter to open the file or show the
        // not-downloaded tip.
        mViewHolder.contentLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.viewFile();
            }
        });
        mViewHolder.contentLayoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFileContextMenu();
                // Returning true consumes the long press, so the click listener above does not
                // fire viewFile when the finger lifts.
                return true;
            }
        });
        // Starts the download through the presenter, which then drives the progress and tip
        // methods below.
        mViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.downloadFile();
            }
        });
    }

    /**
     * Suppresses lint's default-locale warning on toLowerCase.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void openFileDetailPage(String filePath, String zipRarFileName) {
        //文件路径(如果是上传的，这里就是原始文件的路径，如果是下载的这里就是收到的文件的名称加上所在的文件夹)
        File file = new File(filePath);
        Intent intent = null;
        // Matching uses a lowercased copy, so "Report.PDF" takes the PDF branch while the File
        // keeps the original case. Archives are tested with contains and every other type with
        // endsWith, so "notes.zip.txt" opens in the file chooser as an archive.
        String path = filePath.toLowerCase();
        if (path.contains(".zip") || path.contains(".rar")) {
            // Archives open in the file chooser with the unzip flag and the archive name.
            intent = new Intent(mContext, FileChooserActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            intent.putExtra("isUnZip", true);
            intent.putExtra("zipRarFileName", zipRarFileName);
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".png") || path.endsWith(".gif")) {
            String imgPath = file.getPath();
            intent = new Intent();
            intent.putExtra("path", imgPath);// 参数图片url
            intent.putExtra("isSign", false);
            // The image viewer gets a one-item list and position 0, so it shows only this file.
            ArrayList<String> imgPathList = new ArrayList<String>();
            imgPathList.add(imgPath);
            intent.putStringArrayListExtra("imgTotalNumPath", imgPathList);// 参数图片总数
            intent.putExtra("position", 0);
            intent.setClass(mContext, ImageViewActivity.class);
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            // Office, text, apk, pdf, audio and video files get an intent from openFiles chosen by
            // extension.
            intent = openFiles.getPPTFileIntent(file);
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            intent = openFiles.getWordFileIntent(file);
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            intent = openFiles.getExcelFileIntent(file);
        } else if (path.endsWith(".txt")) {
            intent = openFiles.getTextFileIntent(file);
        } else if (path.endsWith(".apk")) {
            intent = openFiles.getApkFileIntent(file);
        } else if (path.endsWith(".pdf")) {
            intent = openFiles.getPdfFileIntent(file);
        } else if (path.endsWith(".mp3") || path.endsWith(".amr")) {
            intent = openFiles.getAudioFileIntent(file);
        } else if (path.endsWith(".mp4") || path.endsWith(".avi")
                || path.endsWith(".rmvb") || path.endsWith(".rm")) {
            intent = openFiles.getVideoFileIntent(file);
        }

        // An unlisted extension leaves intent null, so the tap does nothing.
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void showNotFileTip() {
        Toast.makeText(mContext, "请先下载文件后查看！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openForwardPage(String filePath, int sessionType) {
        // The forward screen gets the file path, the session type and the message type "file".
        Intent intent = new Intent();
        intent.setClass(mContext, ChatForward.class);
        // 文件名
        intent.putExtra("path", filePath);
        // 会话类型
        intent.putExtra("hhType", sessionType);
        // 转发的消息类型
        intent.putExtra("type", "file");
        mContext.startActivity(intent);
    }

    @Override
    public void openFileDirPage(String filePath) {
        // Opens the file chooser at filePath without the unzip flag that openFileDetailPage sets
        // for archives.
        Intent intent_allfile = new Intent(mContext, FileChooserActivity.class);
        intent_allfile.putExtra("path", filePath);
        mContext.startActivity(intent_allfile);
    }

    public void showFileContextMenu() {
        // Menu entries map by index: 0 forwards through the presenter, 1 opens the file directory,
        // 2 only dismisses.
        final String[] m_Items = {"发送给好友", "查看所有文件", "取消"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
        listDialog.setItems(m_Items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mPresenter.forwardFile();
                        break;
                    case 1:
                        mPresenter.viewFileDir();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog fileMenuContxtDialog = listDialog.create();
        fileMenuContxtDialog.show();
    }

    @Override
    public void setFileIcon(String fileName) {
        // Unlike openFileDetailPage, this matches the raw name case-sensitively, so "A.PDF" keeps
        // the unknown icon. The first match wins: "x.txt.zip" gets the text icon and a ".pptx"
        // name is already caught by ".ppt". ".mp4" shares the music icon with ".mp3", and ".exe"
        // shares the app icon with ".apk".
        int res = R.drawable.unknow;
        if (fileName.contains(".ppt") || fileName.contains(".pptx")) {
            res = R.drawable.ppt;
        } else if (fileName.contains(".doc") || fileName.contains(".docx")) {
            res = R.drawable.word;
        } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
            res = R.drawable.excel;
        } else if (fileName.contains(".txt")) {
            res = R.drawable.txt;
        } else if (fileName.contains(".zip") || fileName.contains(".rar")) {
            res = R.drawable.ys;
        } else if (fileName.contains(".apk") || fileName.contains(".exe")) {
            res = R.drawable.yy;
        } else if (fileName.contains(".pdf")) {
            res = R.drawable.pdf;
        } else if (fileName.contains(".mp3") || fileName.contains(".mp4")) {
            res = R.drawable.music;
        }
        mViewHolder.chatContentImageView.setImageResource(res);
    }

    @Override
    public void showProgessView() {
        mViewHolder.jdProgressBar.setVisibility(View.VISIBLE);
        // Resets to 0 so each new download starts with an empty bar.
        mViewHolder.jdProgressBar.setProgress(0);
    }

    @Override
    public void hiddenProgessView() {
        mViewHolder.jdProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setProgessValue(int value) {
        // The value goes straight to the bar, whose maximum comes from the layout or defaults to
        // 100.
        mViewHolder.jdProgressBar.setProgress(value);
    }

    @Override
    public void showDownloadFailTip() {
        // All four tips write to the same text view, so each one replaces the last.
        mViewHolder.fileTipTextView.setText("下载失败");
    }

    @Override
    public void showDownloadSuccessTip() {
        mViewHolder.fileTipTextView.setText("下载成功");
    }

    @Override
    public void showNotDownloadTip() {
        mViewHolder.fileTipTextView.setText("未下载");
    }

    @Override
    public void showDownloadingTip() {
        mViewHolder.fileTipTextView.setText("下载中");
    }

    @Override
    public void setFileName(String fileName) {
        mViewHolder.chatContentTextView.setText(fileName);
    }

    @Override
    public void showDownloadButton() {
        mViewHolder.downloadBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenDownloadButton() {
        mViewHolder.downloadBtn.setVisibility(View.GONE);
    }

    /**
     * Extends the base holder with the file views that initViewHolder fills.
     */
    public static class ViewHolder extends ItemChatView.ViewHolder {
        public ImageView chatContentImageView;
        public TextView chatContentTextView;
        public View contentLayoutView;
        public TextView fileTipTextView;
        public ProgressBar jdProgressBar;
        public Button downloadBtn;
    }
}
