/*
 * Runs one upload of the message identified by objId through IMManager.processUploadMessage. It
 * turns the callback's result and the stream monitor's events into UploadImageListener calls. The
 * listener can be replaced at any time, and each event goes to whichever listener is set when it
 * fires. The last size seen is kept so that UploadImageRepository can replay it to a listener that
 * attaches later.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import com.dortavo.jsxx.imc.android.IMManager;

import eb.io.StreamMonitor;
import eb.pub.Callback;

public class UploadingImage {
    private String mObjId;
    private UploadImageRepository.UploadImageListener mUploadListener;
    private long mUploadSize;
    public UploadingImage(String objId,UploadImageRepository.UploadImageListener uploadListener) {
        this.mObjId = objId;
        this.mUploadListener = uploadListener;
    }

    public long getUploadSize() {
        return mUploadSize;
    }

    public void setUploadImageListener(UploadImageRepository.UploadImageListener uploadListener) {
        mUploadListener = uploadListener;
    }

    public void uploadImage() {
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                // The repository always passes a wrapper here, and the wrapper itself tolerates a
                // null inner listener.
                mUploadListener.uploadFail();
            }

            @Override
            public void onSuccess(String t) {
                mUploadListener.uploadSuccess();
            }
        };
        StreamMonitor monitor = new StreamMonitor() {
            @Override
            public void fireStreamStart(String fileName) {
                mUploadListener.startUpload();
            }

            @Override
            public void fireStreamProcess(String fileName, long amount, long streamSize) {
                mUploadListener.updateProgress(streamSize);
                // Remembered for getUploadSize, which addUploadImageLisener reads to replay
                // progress.
                mUploadSize = streamSize;
            }

            @Override
            public void fireStreamFinish(String fileName, long streamSize) {

            }

            @Override
            public void fireInterruped(String fileName, long amount, long streamSize) {

            }
        };
        // Starts the upload with the objid, the result callback and the progress monitor.
        IMManager.processUploadMessage(mObjId,callback,monitor);
    }
}
