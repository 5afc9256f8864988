/*
 * Fetches voice-message audio, reusing a file already on disk or starting one download per object
 * id and tracking it in a map until it ends. Each download reports through a wrapper that forwards
 * to the current UI listener. The wrapper then records the download flag and path in the database
 * before dropping the map entry. A later request for the same id while a download runs replaces
 * the wrapper's listener, so only the most recent caller is notified.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.voice;

import android.text.TextUtils;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.v2.bo.DownLoadingVoice;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatVoiceRepository
{
	private static ChatVoiceRepository sInstance;

	private DBHelperChat mChatDBHelper;
	private Map<String, DownLoadingVoice> mDownLoadingVoices = new HashMap<String, DownLoadingVoice>();

	public ChatVoiceRepository(DBHelperChat chatDBHelper){
		this.mChatDBHelper = chatDBHelper;
	}

	/**
	 * Lazily created single instance: once it exists, later calls return it and ignore the helper
	 * they pass.
	 */
	public static ChatVoiceRepository getInstance(DBHelperChat chatDBHelper)
	{

		if(sInstance == null)
		{
			sInstance = new ChatVoiceRepository(chatDBHelper);
 		}

		return sInstance;
	}


	public void getVoiceFile(ChatMsgEntityVO chatMsg, LoadVoiceFileListener loadVoiceListener)
	{
		String localVoicePath = chatMsg.getPath();
		String objid = chatMsg.getObjid();

		String localVoiceFile = getLocalVoiceFile(localVoicePath);

		// When the file exists on disk, the listener is called synchronously and no entry is added
		// to the map.
		if(localVoiceFile != null){
			//不需要下载了，本地文件已存在
			loadVoiceListener.loadSuccess();
		}else{
			DownLoadingVoice dlv = mDownLoadingVoices.get(objid);
			if(null == dlv)
			{
				//没有正在下载的，新建下载
				DownLoadingVoice downLoadingVoice = new DownLoadingVoice(chatMsg, new LoadVoiceListenerWrap(chatMsg, loadVoiceListener));
				// The download is registered before download() starts, so a second request in the
				// meantime finds it, and a download that finishes at once can still remove its own
				// entry.
				mDownLoadingVoices.put(objid, downLoadingVoice);
				downLoadingVoice.download();
			}else{
				//补充Listener
				LoadVoiceListenerWrap listener = (LoadVoiceListenerWrap) dlv.getDownLoadVoiceFileListener();
				listener.mLoadVoiceFileListener = loadVoiceListener;
			}
		}
	}

	public void removeLoadVoiceFileListener(String objid)
	{
		DownLoadingVoice downLoadingVoice = mDownLoadingVoices.get(objid);
		if(null != downLoadingVoice)
		{
			LoadVoiceListenerWrap listener = (LoadVoiceListenerWrap) downLoadingVoice.getDownLoadVoiceFileListener();
			// Detaches only the UI listener; the download keeps going and still writes its result
			// to the database.
			listener.mLoadVoiceFileListener = null;
		}
	}

	private String getLocalVoiceFile(String localVoicePath)
	{
		String localVoiceFile = null;
		// Null or empty paths and paths with no file on disk all return null, which sends the
		// caller to the download branch.
		if (!TextUtils.isEmpty(localVoicePath))
		{
			File file = new File(localVoicePath);
			//文件存在
			if(file.exists())
			{
				localVoiceFile = localVoicePath;
			}
		}
		return localVoiceFile;
	}

	private void removeDownloadingVoice(String objid)
	{
		this.mDownLoadingVoices.remove(objid);
	}


	private class LoadVoiceListenerWrap implements DownLoadingVoice.DownLoadVoiceFileListener
	{

		private LoadVoiceListenerWrap(ChatMsgEntityVO chatMsg, LoadVoiceFileListener loadVoiceListener)
		{
			this.mChatMsgEntity  = chatMsg;
			this.mLoadVoiceFileListener = loadVoiceListener;
		}

		private LoadVoiceFileListener mLoadVoiceFileListener;
		private ChatMsgEntityVO mChatMsgEntity;

		@Override
		public void loadSuccess(String fileName) {

			if(null != this.mLoadVoiceFileListener)
			{
				this.mLoadVoiceFileListener.loadSuccess();
			}

			// The entity updated here is the one from the request that started the download, even
			// if later requests passed other objects.
			this.mChatMsgEntity.setIsDownload(2);
			this.mChatMsgEntity.setPath(fileName);
			mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath(), mChatMsgEntity.getObjid());
			//把自己从正在下载的Map中删除
			String objid = this.mChatMsgEntity.getObjid();
			removeDownloadingVoice(objid);
		}

		@Override
		public void loadFail() {
			if(null != this.mLoadVoiceFileListener)
			{
				this.mLoadVoiceFileListener.loadFail();
			}

			this.mChatMsgEntity.setIsDownload(1);
			this.mChatMsgEntity.setPath("");
			mChatDBHelper.updateDownloadStatus(mChatMsgEntity.getIsDownload(), mChatMsgEntity.getPath(), mChatMsgEntity.getObjid());
			//把自己从正在下载的Map中删除
			String objid = this.mChatMsgEntity.getObjid();
			removeDownloadingVoice(objid);
		}

		@Override
		public void startDownLoad() {
			if(null != this.mLoadVoiceFileListener)
			{
				this.mLoadVoiceFileListener.startDownLoad();
			}
		}

	}

	public interface LoadVoiceFileListener
	{
		public void loadSuccess();

		public void loadFail();

		public void startDownLoad();
	}

}
