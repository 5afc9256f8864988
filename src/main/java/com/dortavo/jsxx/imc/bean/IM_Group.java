/*
 * Models one node of a contact-group tree. setGroups links children back to this node, and
 * listFriend walks the tree depth-first. The three counters getFriendNum, getOnlineNum and
 * getNewMsgNum all rebuild that list on every call.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组，可以有下级分组（树）。根分组的 parent 为 null；叶子分组的 groups 为 null，好友在 friends 中。
 * 树随对象一起序列化，parent 反向引用也保留。
 */
public class IM_Group implements Serializable {
	private static final long serialVersionUID = 1L;
	private String zid;// 分组id
	private String zm;// 组名
	private List<IM_Group> groups;// 下级分组，叶子为 null
	private List<IM_Friend> friends;// 本组直接包含的好友
	private IM_Group parent;// 上级分组

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getZm() {
		return zm;
	}

	public void setZm(String zm) {
		this.zm = zm;
	}

	public List<IM_Group> getGroups() {
		return groups;
	}

	/**
	 * 同时把每个下级分组的 parent 指向本组
	 */
	public void setGroups(List<IM_Group> groups) {
		this.groups = groups;
		if (groups != null) {
			// Only the new children get their parent set; children of a replaced list keep
			// pointing at this group.
			for (IM_Group g : groups) {
				g.setParent(this);
			}
		}
	}

	public List<IM_Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<IM_Friend> friends) {
		this.friends = friends;
	}

	public IM_Group getParent() {
		return parent;
	}

	public void setParent(IM_Group parent) {
		this.parent = parent;
	}

	/**
	 * 本组及所有下级分组的好友。叶子分组直接返回 friends（同一个列表、同样的对象），否则按顺序汇总成新列表。
	 */
	public List<IM_Friend> listFriend() {
		if (groups == null) {
			// A leaf returns its live list, so edits by the caller change this group; null friends
			// give a fresh empty list.
			return friends == null ? new ArrayList<IM_Friend>() : friends;
		}
		List<IM_Friend> all = new ArrayList<IM_Friend>();
		if (friends != null) {
			// Own friends come first, then each subgroup in order: friends [a] with children
			// holding [b] and [c] give [a, b, c].
			all.addAll(friends);
		}
		for (IM_Group g : groups) {
			all.addAll(g.listFriend());
		}
		return all;
	}

	public int getFriendNum() {
		return listFriend().size();
	}

	public int getOnlineNum() {
		int n = 0;
		for (IM_Friend f : listFriend()) {
			if (f.isOnline()) {
				n++;
			}
		}
		return n;
	}

	public int getNewMsgNum() {
		int n = 0;
		for (IM_Friend f : listFriend()) {
			// Sums over the whole subtree, e.g. friends with 2 and 3 unread give 5.
			n += f.getNewMsgNum();
		}
		return n;
	}
}
