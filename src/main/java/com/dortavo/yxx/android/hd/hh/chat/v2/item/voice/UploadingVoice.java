/*
 * Uploads a voice message by its object id through IMManager.processUploadMessage and reports the
 * final result to a listener, ignoring stream progress. The callbacks read the listener field when
 * they fire. A listener swapped in with setListener before the upload completes therefore receives
 * the result.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

import eb.io.StreamMonitor;
import eb.pub.Callback;

public class UploadingVoice
{

	public UploadingVoice(ChatMsgEntityVO chatMsgEntityVO, UploadingVoiceListener uploadingVoiceListener)
	{
		this.mChatMsgEntity = chatMsgEntityVO;
		this.mUploadingVoiceListener = uploadingVoiceListener;

	}

	private ChatMsgEntityVO mChatMsgEntity;
	private UploadingVoiceListener mUploadingVoiceListener;

	public void setListener(UploadingVoiceListener listener)
	{
		this.mUploadingVoiceListener = listener;
	}

	public void upload()
	{

		//上传结束的回调方法
		Callback<String> callback = new Callback<String>(){

			@Override
			public void onFailure(Throwable caught) {
				// There is no null check, so a listener must be present when the upload ends.
				mUploadingVoiceListener.uploadFail(mChatMsgEntity);

			}

			@Override
			public void onSuccess(String t) {
				// The string returned by the upload is not used; only the message object is passed
				// on.
				mUploadingVoiceListener.uploadSuccess(mChatMsgEntity);
			}
		};
		//上传文件(语音)作为不监听流的变化处理
		StreamMonitor streamMonitor = new StreamMonitor() {
			@Override
			public void fireStreamStart(String name) {
			}
			@Override
			public void fireStreamProcess(String name, long times,
										  long len) {
			}
			@Override
			public void fireStreamFinish(String name, long total) {
			}
			@Override
			public void fireInterruped(String name, long times, long len) {
			}
		};
		String key = mChatMsgEntity.getObjid();
		IMManager.processUploadMessage(key, callback, streamMonitor);
	}


	public interface UploadingVoiceListener
	{
		public void uploadSuccess(ChatMsgEntityVO chatMsgEntityVO);
		public void uploadFail(ChatMsgEntityVO chatMsgEntityVO);
	}



}
