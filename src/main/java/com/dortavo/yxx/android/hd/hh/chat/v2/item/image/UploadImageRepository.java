/*
 * Tracks image uploads in one shared instance, keyed by objId. uploadImage starts a new
 * UploadingImage or points an existing one at a new listener. addUploadImageLisener attaches to a
 * running upload and reports its current size at once, or starts the upload if none exists. Every
 * caller listener is wrapped in an InnerUploadImageListener. The wrapper forwards events only when
 * its inner listener is non-null, and it drops the map entry on success or failure, so a later
 * call for the same objId starts a new upload.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.image;

import java.util.HashMap;
import java.util.Map;

public class UploadImageRepository {
    private static UploadImageRepository sInstance;
    /**
     * One entry for each upload that has not yet succeeded or failed.
     */
    private Map<String,UploadingImage> mUploadingImages = new HashMap<>();

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static UploadImageRepository getInstance() {
        if (sInstance == null) {
            sInstance = new UploadImageRepository();
        }
        return sInstance;
    }

    public void addUploadImageLisener(String objId,UploadImageListener uploadListener) {
        UploadingImage uploadingImage = getUploadingImage(objId);
        if (uploadingImage != null) {
            InnerUploadImageListener innerUploadListener = new InnerUploadImageListener(objId,uploadListener);
            uploadingImage.setUploadImageListener(innerUploadListener);
            long uploadedSize = uploadingImage.getUploadSize();
            // Replays the last size reported by the stream monitor, so the new listener shows
            // progress before the next event.
            uploadListener.updateProgress(uploadedSize);
        } else {
            uploadImage(objId,uploadListener);
        }
    }

    public void removeUploadImageListener(String objId) {
        UploadingImage uploadingImage = getUploadingImage(objId);
        if (uploadingImage != null) {
            // Swaps in a wrapper with no inner listener instead of removing the entry. The upload
            // keeps going, its events are dropped, and success or failure still clears the map
            // entry.
            InnerUploadImageListener innerUploadListener = new InnerUploadImageListener(objId, null);
            uploadingImage.setUploadImageListener(innerUploadListener);
        }
    }

    public void uploadImage(String objId,UploadImageListener uploadListener) {
        InnerUploadImageListener innerUploadListener = new InnerUploadImageListener(objId,uploadListener);
        UploadingImage uploadingImage = getUploadingImage(objId);
        if (uploadingImage != null) {
            //更新listener
            uploadingImage.setUploadImageListener(innerUploadListener);
        } else {
            //启动上传
            UploadingImage newUploadingImage = new UploadingImage(objId, innerUploadListener);
            // Stored before the upload starts, so the wrapper's removal on success or failure
            // finds the entry.
            mUploadingImages.put(objId,newUploadingImage);
            newUploadingImage.uploadImage();
        }
    }

    public void removeUploadingImage(String objId) {
        mUploadingImages.remove(objId);
    }

    private UploadingImage getUploadingImage(String objId) {
        UploadingImage uploadingImage = mUploadingImages.get(objId);
        return uploadingImage;
    }

    public interface UploadImageListener {

        public void uploadSuccess();

        public void uploadFail();

        public void updateProgress(long uploadedSize);

        public void startUpload();

        public void finishUpload();
    }

    /**
     * A non-static inner class, so it can call removeUploadingImage; the private constructor means
     * only the repository creates it.
     */
    public class InnerUploadImageListener implements UploadImageListener {

        private String mObjId;
        private UploadImageListener mUploadImageListener;

        private InnerUploadImageListener(String objId,UploadImageListener listener) {
            this.mObjId = objId;
            this.mUploadImageListener = listener;
        }
        @Override
        public void startUpload() {
            if (mUploadImageListener != null) {
                mUploadImageListener.startUpload();
            }
        }

        @Override
        public void finishUpload() {
            if (mUploadImageListener != null) {
                mUploadImageListener.finishUpload();
            }
        }

        @Override
        public void updateProgress(long uploadedSize) {
            if (mUploadImageListener != null) {
                mUploadImageListener.updateProgress(uploadedSize);
            }
        }

        @Override
        public void uploadFail() {
            if (mUploadImageListener != null) {
                mUploadImageListener.uploadFail();
            }
            // Removal follows forwarding, so the caller is told before the objId becomes free for
            // a new upload.
            removeUploadingImage(mObjId);
        }

        @Override
        public void uploadSuccess() {
            if (mUploadImageListener != null) {
                mUploadImageListener.uploadSuccess();
            }
            removeUploadingImage(mObjId);
        }
    }

}
