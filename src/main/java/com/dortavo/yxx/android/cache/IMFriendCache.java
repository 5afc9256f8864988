/*
 * Caches the signed-in user's friend groups as a flat list of every group in preorder, keyed by
 * group id, and layers client-side state on top: a set of online ids fed by presence updates, and
 * unread counts read from the session table. Loading goes through the anonymous
 * LocalClientCacheService; after each reload resetOnline2 copies online and unread state onto the
 * newly built friend objects. Friend lookups scan the groups and compare ids case-insensitively.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 好友分组，来自 IMCService.listFriend。分组是树，缓存里按先序存放所有分组（根分组 parent 为 null），键为分组id。
 * 在线状态和未读数由客户端维护：在线好友记在本缓存里（出席消息），刷新后用 resetOnline2 恢复。
 */
public class IMFriendCache extends AndroidCache<String, IM_Group> {

	private static final long serialVersionUID = 1L;
	public static final IMFriendCache cache = new IMFriendCache();

	/** 在线好友id（小写） */
	private final Set<String> online = Collections.synchronizedSet(new HashSet<String>());

	public IMFriendCache() {
		super("IMFriendCache");
	}

	@Override
	protected IClientCache getClientCacheService() {
		return new LocalClientCacheService<String, IM_Group>() {
			@Override
			protected List<CacheEntry<String, IM_Group>> values() throws Exception {
				String userId = LoginUser.getUserid();
				if (userId == null || IMManager.imAppProvider == null) {
					// With no signed-in user or no IM provider, the loader returns null instead of
					// a list.
					return null;
				}
				List<CacheEntry<String, IM_Group>> v = new ArrayList<CacheEntry<String, IM_Group>>();
				addGroups(v, IMManager.imAppProvider.createIMCService().listFriend(userId));
				return v;
			}
		};
	}

	/**
	 * Adds each group before its subgroups, so a root with children A and B loads as root, A, A's
	 * subgroups, B.
	 */
	private static void addGroups(List<CacheEntry<String, IM_Group>> v, List<IM_Group> groups) {
		if (groups != null) {
			for (IM_Group g : groups) {
				v.add(new CacheEntry<String, IM_Group>(g.getZid(), g));
				addGroups(v, g.getGroups());
			}
		}
	}

	/** 好友（任一分组中），id 大小写不敏感 */
	public IM_Friend getFriend(String id) {
		if (id != null) {
			// First match in values() order wins, so a friend in several groups comes from
			// whichever group is listed first.
			for (IM_Group g : values()) {
				if (g.getFriends() != null) {
					for (IM_Friend f : g.getFriends()) {
						if (id.equalsIgnoreCase(f.getFriendid())) {
							return f;
						}
					}
				}
			}
		}
		return null;
	}

	/** 指定分组（及其下级）中的好友 */
	public IM_Friend getFriendByZid(String zid, String id) {
		IM_Group g = get(zid);
		if (g != null && id != null) {
			for (IM_Friend f : g.listFriend()) {
				if (id.equalsIgnoreCase(f.getFriendid())) {
					return f;
				}
			}
		}
		return null;
	}

	public boolean existFriend(String id) {
		return getFriend(id) != null;
	}

	public List<IM_Group> getAllIMGroup() {
		return sequenceValues();
	}

	/** "在线人数/总人数" */
	public String getNumber(IM_Group group) {
		return group.getOnlineNum() + "/" + group.getFriendNum();
	}

	/**
	 * 记下好友的在线状态（同一好友在几个分组里都改）。
	 * @return 状态是否有变化
	 */
	public boolean setFriendOnline(String id, boolean isOnline) {
		if (id == null) {
			return false;
		}
		if (isOnline) {
			// The set changes even when the friend is not cached yet, so resetOnline2's fallback
			// still knows the state.
			online.add(id.toLowerCase());
		} else {
			online.remove(id.toLowerCase());
		}
		boolean changed = false;
		for (IM_Group g : values()) {
			if (g.getFriends() != null) {
				for (IM_Friend f : g.getFriends()) {
					// Every copy of the friend is updated; e.g. a friend in two groups, both
					// offline, going online flips both and returns true, and repeating the call
					// returns false.
					if (id.equalsIgnoreCase(f.getFriendid()) && f.isOnline() != isOnline) {
						f.setOnline(isOnline);
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * 刷新后好友对象是新的：在线状态以即时通讯服务的名单为准（连不上时用记下的状态），未读数从会话表恢复。
	 */
	public void resetOnline2() {
		try {
			Map<String, Integer> m = IMManager.getOnlineFriend();
			// Cleared only after getOnlineFriend has returned; if it throws, the previous set is
			// kept.
			online.clear();
			if (m != null) {
				for (Map.Entry<String, Integer> e : m.entrySet()) {
					// Only positive counts mean online; null keys or values are skipped.
					if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) {
						online.add(e.getKey().toLowerCase());
					}
				}
			}
		} catch (Exception e) {
			// 未连接或未登录：沿用已记下的状态
		}
		Map<String, Integer> unread = IMQunAndDiscusCache.unreadCounts();
		for (IM_Group g : values()) {
			if (g.getFriends() != null) {
				for (IM_Friend f : g.getFriends()) {
					// Friends without an id are looked up under the empty string.
					String id = f.getFriendid() == null ? "" : f.getFriendid().toLowerCase();
					f.setOnline(online.contains(id));
					Integer n = unread.get(id);
					// A friend with no session entry gets an unread count of 0.
					f.setNewMsgNum(n == null ? 0 : n);
				}
			}
		}
	}
}
