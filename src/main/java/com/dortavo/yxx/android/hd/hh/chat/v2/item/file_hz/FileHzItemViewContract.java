/*
 * Pairs the file tip item's presenter with its view; the view adds only a setter for the download
 * tip text.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.file_hz;

import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;

public class FileHzItemViewContract {
    public interface Presenter extends ItemViewContract.Presenter {

    }
    
    public interface View extends ItemViewContract.View {
    	//设置 下载文件提示
    	void setDownloadFileTipText(String tipText);
    }
}
