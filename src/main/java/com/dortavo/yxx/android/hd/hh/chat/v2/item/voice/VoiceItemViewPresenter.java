/*
 * Drives one voice chat bubble. It binds a message entity, fetches its voice file through the
 * repository and plays it with a MediaPlayer shared by every instance. A left bubble always loads
 * the file. A right bubble first checks its send status and loads the file only for status 2.
 * Otherwise it shows or hides the resend button. The class-wide player and playing-entity fields
 * let only one voice play at a time across all bubbles, and a tap on the playing bubble stops it.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import android.media.MediaPlayer;

import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ResendMessageEventData;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatRepository;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemChatViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;

public class VoiceItemViewPresenter extends ItemChatViewPresenter implements VoiceItemViewContract.Presenter {

    private VoiceItemViewContract.View mView;
    private ChatMsgEntityVO mChatMsgEntity = null;
    /**
     * Static, so all voice bubbles reuse one player and starting a new voice stops the previous
     * one.
     */
    private static MediaPlayer sMediaPlayer = new MediaPlayer();
    /**
     * Static record of whichever bubble's entity is currently playing; compared by reference in
     * playSound.
     */
    private static ChatMsgEntityVO mPlayingSoundEntity;
    private RightVoiceItemView mRightView;
    private ChatRepository mChatMessageRepository;

    /**
     * The view must implement VoiceItemViewContract.View, since it is cast without a check.
     */
    public VoiceItemViewPresenter(ItemViewContract.View view, boolean leftViewFlag, ChatRepository chatMessageRepository, UserAvatorManager userAvatorManager) {
        super(view, leftViewFlag, userAvatorManager,chatMessageRepository);
        mView = (VoiceItemViewContract.View) view;
        mChatMessageRepository = chatMessageRepository;
    }

    @Override
    public void refreshLeftView(ChatMsgEntityVO entity) {
        // The previous entity is kept so its pending voice-file listener can be detached before
        // rebinding.
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        mChatMsgEntity = entity;
        _refreshView(oldChatMsgEntity);
    }

    private void _refreshView(final ChatMsgEntityVO oldChatMsgEntity){
        // 移除旧消息的加载语音监听器
        if (oldChatMsgEntity != null) {
            // Prevents a recycled bubble from receiving the load result of the message it showed
            // before.
            mChatMessageRepository.removeLoadVoiceFileListener(oldChatMsgEntity.getObjid());
        }

        // Starts disabled with no reload button until the repository reports whether the file is
        // available.
        mView.hiddenReloadButton();
        mView.setVoiceContentViewUnable();
        mView.setVoiceTime(mChatMsgEntity.getVoiceTime());
        mChatMessageRepository.getVoiceFile(mChatMsgEntity, new ChatRepository.LoadVoiceFileListener() {
            @Override
            public void loadSuccess(final String filePath) {
                // The success callback marks the entity with download state 2 and stores the file
                // path, so playSound has a data source.
                mChatMsgEntity.setIsDownload(2);
                mChatMsgEntity.setPath(filePath);
                mView.setVoiceContentViewEnable();
                mView.hiddenReloadButton();
            }

            @Override
            public void loadFail() {
                // 修改语音下载状态为未下载
                mChatMsgEntity.setIsDownload(1);
                mView.setVoiceContentViewUnable();
                mView.showReloadButton();
            }
        });
    }

    @Override
    public void refreshRightView(ChatMsgEntityVO entity) {
        // Right-side bubbles must be RightVoiceItemView instances, or this cast throws.
        mRightView = (RightVoiceItemView) mView;
        ChatMsgEntityVO oldChatMsgEntity = mChatMsgEntity;
        mChatMsgEntity = entity;
        int id = mChatMsgEntity.getId();
        int status = mChatMsgEntity.getSendStatus();
        // 未发送完成且不在发送中的消息标记为发送失败
        if (status != 2 && !mChatMessageRepository.isSendingMessage(id)) {
            resetChatMsgEntityFailSendStatus(mChatMsgEntity);
            // 更新数据库状态为失败
            mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
            // Re-read after the reset so the switch sees the status the reset wrote, not the stale
            // value.
            status = mChatMsgEntity.getSendStatus();
        }


        // Statuses 0, 4, 6 and 7 show playable content without resend. Statuses 1, 3 and 5 add the
        // resend button. Only 2 goes through the file download path. For example, status 3 makes
        // the bubble playable and shows resend. Other values leave the view unchanged.
        switch (status) {
            case 0:
            case 4:
            case 6:
            case 7:
                mView.setVoiceContentViewEnable();
                mView.setVoiceTime(mChatMsgEntity.getVoiceTime());
                mRightView.hiddenResendButton();
                mRightView.hiddenReloadButton();
                break;
            case 1:
            case 3:
            case 5:
                mView.setVoiceContentViewEnable();
                mView.setVoiceTime(mChatMsgEntity.getVoiceTime());
                mRightView.showResendButton();
                mRightView.hiddenReloadButton();
                break;
            case 2:
                mRightView.hiddenResendButton();
                _refreshView(oldChatMsgEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void playSound() {
        // Reads the path set by a successful load; it is null if loading never succeeded.
        final String name = mChatMsgEntity.getPath();
        // A tap on the bubble that is already playing acts as a stop toggle.
        if (mChatMsgEntity == mPlayingSoundEntity) {
            // 停止正在播放的语音
            stopPlaySound();
            mPlayingSoundEntity.setPlayingSound(false);
            mPlayingSoundEntity = null;
        } else {
            if (mPlayingSoundEntity != null) {
                mPlayingSoundEntity.setPlayingSound(false);
            }
            mPlayingSoundEntity = mChatMsgEntity;
            // 停止正在播放的语音
            stopPlaySound();
            // Reset returns the shared player to idle, which setDataSource requires after a
            // previous playback.
            sMediaPlayer.reset();
            try {
                sMediaPlayer.setDataSource(name);
                sMediaPlayer.prepare();
                sMediaPlayer.start();
                sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlayingSoundEntity.setPlayingSound(false);
                        mPlayingSoundEntity = null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If preparing or starting fails, nothing counts as playing, so the next tap
                // starts a fresh attempt.
                mPlayingSoundEntity = null;
            }
        }
    }

    /**
     * 停止正在播放的语音
     *
     */
    public static void stopPlaySound(){
        // Guarded because stop is only called while audio is actually playing.
        if (sMediaPlayer.isPlaying()){
            sMediaPlayer.stop();
        }
    }

    @Override
    public void resendVoiceMessage() {
        // The status is reset and saved before the event is posted and the bubble refreshed.
        // Otherwise refreshRightView would see an unsent, non-sending message and mark it failed
        // again.
        resetChatMsgEntitySuccessSendStatus(mChatMsgEntity);
        mChatMessageRepository.updateChatMessageEntityStatus(mChatMsgEntity);
        AppBus.getInstance().post(new ResendMessageEventData(mChatMsgEntity));
        refreshRightView(mChatMsgEntity);
    }
}
