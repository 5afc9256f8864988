/*
 * Keeps an insertion-ordered in-memory map of chat sessions in front of a session database helper,
 * and fills it from the database or, on a background thread, from the remote IM service. loadData
 * returns the map's contents when it is clean. Otherwise it rebuilds the map from loadLocalData,
 * which drops sessions whose friend or group is not in the contact caches. A remote load fetches
 * messages and sorts them newest first. It saves those with a known contact that are not OA
 * messages, rereads the database, refreshes the map and posts the result through
 * DataSourceHandler. One shared instance is created by the first getInstance call.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.eventbus.event.ChatSessionDataChangeEventData;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HuDongHuiHuaRepository{
    private static final String TAG = "HuDongHuiHuaRepository";
	
	/**
	 * Keyed by userId concatenated with friendId, in the order refreshCache received the list;
	 * refreshCache is the only code that changes its entries.
	 */
	private Map<String, ChatSessionEntity> mCache;
    
    /**
     * Set by setRefresh and cleared by refreshCache; while true, the next loadData rereads the
     * database instead of the map.
     */
    private boolean mCacheIsDirty = false;

    
    private static HuDongHuiHuaRepository sInstance;


	private DBHelperSession mDBHelperSession;


    private HuDongHuiHuaRepository(DBHelperSession mDBHelperSession) {
    	this.mDBHelperSession = mDBHelperSession;
    }


    /**
     * Only the first call's helper is stored; later calls return the same instance whatever helper
     * they pass.
     */
    public static synchronized HuDongHuiHuaRepository getInstance(DBHelperSession mDBHelperSession) {
        if (sInstance == null) {
            sInstance = new HuDongHuiHuaRepository(mDBHelperSession);
        }
        return sInstance;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    //  刷新缓存
    //////////////////////////////////////////////////////////////////////////////////

    public void saveSession(ChatSessionEntity s, int newMsgCount){
    	mDBHelperSession.saveSession(s, newMsgCount);
    	// Marks the map dirty so the next loadData reads the saved session from the database.
    	setRefresh();
    }

    public void setSessionIsDelete(String friendId){
    	// Only the database changes here; the in-memory map keeps its entry until it is next
    	// rebuilt.
    	mDBHelperSession.setSessionIsDelete(friendId);
    }

	public void loadData(String userId, String appId,
			DataSourceCallBack<List<ChatSessionEntity>> callback) {
		this.loadData(userId, appId, false, callback);
	}
    
    public void setRefresh(){
    	mCacheIsDirty = true;
    }

    
	//////////////////////////////////////////////////////////////////////////////////
    //  获取数据
    //////////////////////////////////////////////////////////////////////////////////
    /**
     * 同步获取数据
     * 
     * @param userId
     * @param appId
     * @param loadRemoteData
     * @param callback
     */
	public void loadData(final String userId, final String appId, boolean loadRemoteData, final DataSourceCallBack<List<ChatSessionEntity>> callback) {
		// The callback runs on the caller's thread; when the database has no sessions
		// loadLocalData returns null, so onSuccess receives null while the map is emptied.
		if (mCacheIsDirty || null == mCache) {
			// 将从数据库取出的数据刷新到内存中
			List<ChatSessionEntity> result = loadLocalData(userId, appId);
			refreshCache(result);
			callback.onSuccess(result);
		} else {
			// 走缓存
			List<ChatSessionEntity> cached;
			synchronized (this) {
				// Copied under the lock so the callback gets a snapshot that a concurrent
				// refreshCache cannot change.
				cached = new ArrayList<>(mCache.values());
			}
			callback.onSuccess(cached);
		}
		
		// With remote loading the callback can fire twice: once now with local data and again
		// through the handler after the remote fetch.
		if(loadRemoteData){
			// 开启另一个线程，远程取数据
			loadRemoteData(userId, appId, callback);
		}
	}
    
	public List<ChatSessionEntity> loadLocalData(final String userId, final String appId){
		List<ChatSessionEntity> resultList = new ArrayList<ChatSessionEntity>();
		List<ChatSessionEntity> queryList = mDBHelperSession.query(userId, appId);
		boolean needRemove = false;
		// Returns null rather than an empty list, so callers must handle null.
		if (Utils.isEmpty(queryList)) {
			return null;
		}
		
		resultList = new ArrayList<ChatSessionEntity>();
		for (ChatSessionEntity s : queryList) {
			needRemove = false;
			String friendId = s.getFriendId();
			if(s.getTy() == 0){ //单聊
				IM_Friend f = IMFriendCache.cache.getFriend(friendId);
				if(f == null){
					needRemove = true;
				}
			}else{ //群组
				IM_Qun q = IMQunAndDiscusCache.cache.getQun(friendId);
				if(q == null){
					needRemove = true;
				}
			}
			// A session is kept only if its friend id is found in the cache matching its type; for
			// example three stored sessions with one unknown group yield two.
			if(!needRemove){
				resultList.add(s);
			}
		}
		return resultList;
    }
    
    /**
	 * 远程获取数据,远程获取完数据后需要更新缓存：refreshCache(result);
	 * 
	 * @param userId
	 * @param appId
	 * @param callback
	 */
    public void loadRemoteData(final String userId, final String appId, final DataSourceCallBack<List<ChatSessionEntity>> callback) {
		// 用于处理请求返回的结果,获取结果以后需要更新缓存
		DataSourceHandler.OnCallBackListener<List<ChatSessionEntity>> onCallBackListener = new DataSourceHandler.OnCallBackListener<List<ChatSessionEntity>>() {
			// Gives DataSourceHandler a hook that loads the list it is handed into the map.
			@Override
			public void onStart(List<ChatSessionEntity> list) {
				refreshCache(list);
			}
		};
		final DataSourceHandler<List<ChatSessionEntity>> handler = new DataSourceHandler<>(callback, onCallBackListener);

		new Thread() {
			public void run() {
				try {
					// Its return value is not used; its effect is the sessions it saves, which
					// loadLocalData then rereads with the same contact filter as a local load.
					_loadRemoteData(userId, appId);
					
					// 取数据
					List<ChatSessionEntity> result = loadLocalData(userId, appId);
					refreshCache(result);
					
					// 执行onSuccess
					handler.postSuccessRunnable(result);
				} catch (Exception e) {

					// 执行onFail
					handler.postFailRunnable(e);
				}
			};
		}.start();
	}
    
    private List<ChatSessionEntity> _loadRemoteData(String userId, String appId) throws Exception {
    	List<ChatSessionEntity> resultList;
		// A null userId yields an empty list and no service call.
		if (userId == null) {
			resultList = new ArrayList<ChatSessionEntity>();
		}else{
			// Stays 0, so listSessionAfterTime is asked for every session after time 0.
			long latestChatTime = 0;
			IMCService service = IMManager.imAppProvider.createIMCService();
			
			Log.e("HuDonhHuiHuaRepository", "userId:"+ userId );
			Log.e("HuDonhHuiHuaRepository","latestChatTime:"+ latestChatTime );
			List<IMMsg> list = service.listSessionAfterTime(userId, latestChatTime);
			Log.e("HuDonhHuiHuaRepository","list.size:"+ list.size() );
			DesTimeImMsgComparator imMsgComparator = new DesTimeImMsgComparator();
			// Sorted newest first, so sessions are saved and listed in that order.
			Collections.sort(list, imMsgComparator);
			
			resultList = new ArrayList<ChatSessionEntity>();
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				IMMsg msg = list.get(i);
				boolean existQun = false;
				if(msg.getTy()==0){
					existQun = IMFriendCache.cache.existFriend(msg.getFriendid());
				}else{
					existQun = IMQunAndDiscusCache.cache.existQun(msg.getFriendid());
				}
				boolean isOAFlag = msg.isOAMessage();
				// Only messages whose contact exists in the cache and that are not OA messages are
				// saved, each with a new-message count of 0.
				if((existQun && !isOAFlag)){//缓存中找不到的不显示并且不保存
					ChatSessionEntity chatSessionEntity = new ChatSessionEntity(msg);
					mDBHelperSession.saveSession(chatSessionEntity, 0);
					resultList.add(chatSessionEntity);
				}
			}
		}
		
		return resultList;
	}
  
	public void _loadRemoteTzData(String userId, String appId,
			List<ChatSessionEntity> resultList) throws Exception {
		// Only for a non-null userId, queries push history over the range 0 to Integer.MAX_VALUE;
		// the result is not stored and resultList is left as passed.
		if (userId != null) {// 获取推送历史记录
			IMCService service = IMManager.imAppProvider.createIMCService();
			service.queryPushHistoryTys(IMManager.getImUrl(), true, 0L, Integer.MAX_VALUE);
		}
	}
    //////////////////////////////////////////////////////////////////////////////////
    //  内存缓存
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 全部刷新
     * 
     * @param result
     */
    private synchronized void refreshCache(List<ChatSessionEntity> result) {
    	// Clearing before filling drops entries missing from the new list; a null or empty list
    	// leaves an empty map that still counts as clean.
    	if(mCache == null){
    		mCache = new LinkedHashMap<String, ChatSessionEntity>();
    	}
        mCache.clear();
        if (!Utils.isEmpty(result)) {
            for (ChatSessionEntity session : result) {
                // For example userId "u1" and friendId "f2" give the key "u1f2".
                mCache.put(session.getUserId() + session.getFriendId(), session);
            }
        }
        
        mCacheIsDirty = false;
    }

    /**
     * 获取一条数据
     * 
     * @param userId
     * @param friendId
     * @param nbbh
     * @return
     */
    private synchronized ChatSessionEntity getSessionEntity(String userId, String friendId, String nbbh) {
        if (mCache != null) {
        	return mCache.get(userId+friendId);
        } else {
            // The third argument is passed to loadLocalData as the appId; when the map already
            // exists but lacks the key, null is returned without reloading.
            List<ChatSessionEntity> item = loadLocalData(userId, nbbh);
            refreshCache(item);
            return mCache.get(userId+friendId);
        }
    }
    
    /**
     * Reset the new message count.
     * <p>
     * 将聊天会话的新消息数目设为0
     * @param friendid
     */
    public void resetNewMsgCount(String userId, String friendid ,String appid) {
        //数据库中重置
        mDBHelperSession.resetNewMsgCount(userId, friendid,appid);
        //缓存中重置
        ChatSessionEntity item = getSessionEntity(userId, friendid,appid);
        if (item != null) {
        	// The item is the object held in the map, so this updates the cached entry without
        	// marking the map dirty.
        	item.setNewMsgCount(0);
        }
		// Also zeroes the counter on the matching friend or group object in the contact caches.
		setFriendCacheNewMsgNum(friendid,0);
        // Lets subscribers know session data changed so they can redraw counts.
        AppBus.getInstance().post(new ChatSessionDataChangeEventData());
    }
    
	private void setFriendCacheNewMsgNum(String friendid,int num){
		// Both caches are checked because the id may name either a friend or a group.
		IM_Friend f = IMFriendCache.cache.getFriend(friendid);
		if(f != null){
			f.setNewMsgNum(num);
		}
		IM_Qun q = IMQunAndDiscusCache.cache.getQun(friendid);
		if(q != null){
			q.setNewMsgNum(num);
		}
	}

	private class DesTimeImMsgComparator implements Comparator<IMMsg> {
		@Override
		public int compare(IMMsg lhs, IMMsg rhs) {
			// 根据时间从最新到最早
			int flag = rhs.getSj().compareTo(lhs.getSj());
			return flag;
		}
	}

}
