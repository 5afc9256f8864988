/*
 * Caches the signed-in user's groups and discussion groups with their members, keyed by group id
 * in server order, and restores unread counts from the local session table after a load. initCache
 * loads only when the cache is empty and then reapplies unread counts every time; unreadCounts is
 * also used by IMFriendCache. Id lookups fall back to a case-insensitive scan.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;

import eb.android.EBApplication;
import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前用户的群和讨论组（含成员），键为群id，来自 IMCQunService.listQunAndDiscus。
 * 未读数由客户端维护：刷新后用 resetOnline/initCache 从会话表恢复。
 */
public class IMQunAndDiscusCache extends AndroidCache<String, IM_Qun> {

	private static final long serialVersionUID = 1L;
	public static final IMQunAndDiscusCache cache = new IMQunAndDiscusCache();

	public IMQunAndDiscusCache() {
		super("IMQunAndDiscusCache");
	}

	@Override
	protected IClientCache getClientCacheService() {
		return new LocalClientCacheService<String, IM_Qun>() {
			@Override
			protected List<CacheEntry<String, IM_Qun>> values() throws Exception {
				String userId = LoginUser.getUserid();
				if (userId == null || IMManager.imAppProvider == null) {
					return null;
				}
				// A null result from the service loads as an empty list rather than null.
				List<IM_Qun> quns = IMManager.imAppProvider.createIMCQunService().listQunAndDiscus(userId, true);
				List<CacheEntry<String, IM_Qun>> v = new ArrayList<CacheEntry<String, IM_Qun>>();
				if (quns != null) {
					for (IM_Qun q : quns) {
						v.add(new CacheEntry<String, IM_Qun>(q.getQid(), q));
					}
				}
				return v;
			}
		};
	}

	/** 按id取群，id 大小写不敏感（群的 XMPP 地址是小写的） */
	public IM_Qun getQun(String qid) {
		// Exact key first; only on a miss is every group scanned with equalsIgnoreCase, so "ABC"
		// finds a group stored as "abc".
		IM_Qun q = get(qid);
		if (q == null && qid != null) {
			for (IM_Qun x : values()) {
				if (qid.equalsIgnoreCase(x.getQid())) {
					return x;
				}
			}
		}
		return q;
	}

	public boolean existQun(String qid) {
		return getQun(qid) != null;
	}

	/** 任一群里的这个成员 */
	public IM_Qun_Member getMember(String userId) {
		// Returns the first matching member object across groups, so a user in two groups yields
		// the copy from the earlier one; a null userId matches nothing.
		for (IM_Qun q : values()) {
			if (q.getMember() != null) {
				for (IM_Qun_Member m : q.getMember()) {
					if (m.getUserid() != null && m.getUserid().equalsIgnoreCase(userId)) {
						return m;
					}
				}
			}
		}
		return null;
	}

	public List<IM_Qun> getAllQun() {
		return values();
	}

	/** 加入或替换一个群（如按id从服务器取到的群） */
	public synchronized void put(String qid, IM_Qun qun) {
		// Rebuilds the whole entry list and swaps it in with setEntries: other keys keep their
		// order and the new group goes last, so replacing an id also moves it to the end. Keys are
		// compared exactly, so a differently cased id adds a second entry. synchronized keeps two
		// concurrent puts from dropping each other's group.
		List<CacheEntry<String, IM_Qun>> entries = new ArrayList<CacheEntry<String, IM_Qun>>();
		for (String k : keys()) {
			if (!k.equals(qid)) {
				entries.add(new CacheEntry<String, IM_Qun>(k, get(k)));
			}
		}
		entries.add(new CacheEntry<String, IM_Qun>(qid, qun));
		setEntries(entries);
	}

	/** 还没有数据时先加载，再恢复未读数 */
	public void initCache() {
		if (keys().isEmpty()) {
			refresh();
		}
		// Runs even when no refresh happened, so counts also pick up sessions changed since the
		// last load.
		resetOnline();
	}

	/** 刷新后群对象是新的，从会话表恢复各群的未读数 */
	public void resetOnline() {
		Map<String, Integer> unread = unreadCounts();
		for (IM_Qun q : values()) {
			// Groups with a null id or no session get 0.
			Integer n = q.getQid() == null ? null : unread.get(q.getQid().toLowerCase());
			q.setNewMsgNum(n == null ? 0 : n);
		}
	}

	/** 会话表里当前用户各会话（好友id或群id，小写）的未读数 */
	static Map<String, Integer> unreadCounts() {
		Map<String, Integer> m = new HashMap<String, Integer>();
		String userId = LoginUser.getUserid();
		// Without a user or application object the result is an empty map, never null, so callers
		// can look up directly.
		if (userId == null || EBApplication.app == null) {
			return m;
		}
		List<ChatSessionEntity> sessions = DBHelperSession.getInstance(EBApplication.app).query(userId,
				ParamProviderFactory.getParamProvider().getAppURL());
		if (sessions != null) {
			for (ChatSessionEntity s : sessions) {
				if (s.getFriendId() != null) {
					m.put(s.getFriendId().toLowerCase(), s.getNewMsgCount());
				}
			}
		}
		return m;
	}
}
