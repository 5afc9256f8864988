/*
 * Drives a contacts screen made of a drill-down tree of friend groups, a list of group chats
 * (quns), a text search, and the opening of a chat. start loads the root groups from IMFriendCache
 * and the quns from IMQunAndDiscusCache and pushes them to the view. The navigation methods then
 * move mSelectedGroup, mParentGroups and mChildGroupList through the tree and repaint the parent
 * list, the child list and the breadcrumb toolbar. Push messages are handled in two steps:
 * acceptMsg records four flags for a batch, and onMessageReceived reads those flags to choose
 * which lists to reload or repaint.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import android.text.TextUtils;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.eventbus.event.ChatSessionDataChangeEventData;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.squareup.otto.Subscribe;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.ChineseWord;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuDongLianXiRenPresenter implements HuDongLianXiRenContract.Presenter, MsgReceiveHandler {
    private HuDongHuiHuaRepository mHuDongHuiHuaRepository;
    private HuDongLianXiRenContract.View mView;
    /**
     * Set by acceptMsg and read by onMessageReceived, so each of these four flags describes only
     * the most recent batch passed to acceptMsg.
     */
    private boolean mReceivePresenceMessageFlag;
    private boolean mReceiveMessageFlag;
    private boolean mRecieveQunCreateOrQunRemoveMessageFlag;
    private boolean mRecieveFriendPassMessageFlag;
    private List<IM_Group> mRootIMGroups;
    /**
     * Raw list that holds either IM_Group subgroups or IM_Friend entries of the selected group,
     * depending on which one the group has.
     */
    private List mChildGroupList;
    private IM_Group mSelectedGroup;
    /**
     * Chooses the search mode: true scans friends, false scans quns.
     */
    private boolean mIsLxr;
    private List<IM_Group> mParentGroups;
    private List<IM_Qun> mQuns;
    /**
     * Kept so that a later presence update can rerun the same search.
     */
    private String mQueryText;
    private String mUserId;
    private String mAppId;

    public HuDongLianXiRenPresenter(HuDongLianXiRenContract.View view, HuDongHuiHuaRepository huDongHuiHuaRepository) {
        mView = view;
        mHuDongHuiHuaRepository = huDongHuiHuaRepository;
        mView.setPresenter(this);
        mUserId = LoginUser.getUserid();
        mAppId = ParamProviderFactory.getParamProvider().getAppURL();
    }

    @Override
    public void start() {
        IMQunAndDiscusCache.cache.resetOnline();
        mRootIMGroups = IMFriendCache.cache.sequenceValues();
        mParentGroups = mRootIMGroups;
        // Only the parent list is deduplicated; mRootIMGroups keeps the cache order with any
        // repeats, and it is the list that search and the root refresh use.
        mParentGroups = removeDuplicate(mParentGroups);
        // On a restart with a group already selected, moves up one level and shows the parent's
        // subgroups; a selection with no parent is kept as it is.
        if (mSelectedGroup != null) {
            if (mSelectedGroup.getParent() != null) {
                mSelectedGroup = mSelectedGroup.getParent();
                mChildGroupList = mSelectedGroup.getGroups();
                mView.setChildGroupListViewData(mChildGroupList);
            }
        }
        // "0" marks the root level, matching the zid given to the synthetic root entry in
        // getGroupNavData.
        mView.setParentGroupListViewData(mParentGroups, mSelectedGroup, "0");
        mView.showGroupNavToolBar(null);
        mQuns = IMQunAndDiscusCache.cache.values();
        mView.setQunZuListViewData(mQuns);
    }

    /**
     * Keeps the first group for each zid and preserves the order, comparing each group with every
     * group kept so far, so the work grows with the square of the size. For example, zids A, B, A
     * give A, B. Every group after the first must have a non-null zid.
     */
    private List<IM_Group> removeDuplicate(List<IM_Group> allList) {
        List<IM_Group> newGroup = new ArrayList<IM_Group>();
        for (IM_Group group : allList) {
            if (newGroup.isEmpty()) {
                newGroup.add(group);
                continue;
            }
            boolean allreadyHas = false;
            for (IM_Group check: newGroup) {
                if (group.getZid().equals(check.getZid())) {
                    allreadyHas = true;
                    break;
                }
            }
            if (!allreadyHas) {
                newGroup.add(group);
            }
        }
        return newGroup;
    }

    @Override
    public void openLeftGroupDetailChild(IM_Group group) {
        mSelectedGroup = group;
        if (group.getGroups() != null) {
            mChildGroupList = group.getGroups();
        } else {
            mChildGroupList = group.getFriends();
        }
        mView.showChildGroupListView(mChildGroupList);
    }

    @Override
    public void openNextChildGroup(IM_Group group) {
        mSelectedGroup = group;
        List<IM_Group> topGroupNavDatas = getGroupNavData(mSelectedGroup);
        mView.showGroupNavToolBar(topGroupNavDatas);
        mParentGroups = mChildGroupList;
        mView.setParentGroupListViewData(mParentGroups, mSelectedGroup, "1");
        if (group.getGroups() != null) {
            mChildGroupList = group.getGroups();
        } else {
            mChildGroupList = group.getFriends();
        }
        mView.setChildGroupListViewData(mChildGroupList);
    }

    @Override
    public void refreshParentGroupAndChildGroup(String groupId) {
        if (groupId.equals("0")) {
            mParentGroups = mRootIMGroups;
            mChildGroupList = null;
        } else {
            IM_Group navFriend = IMFriendCache.cache.get(groupId);
            mParentGroups = navFriend.getGroups();
        }

        // Finds the first entry of the new parent list that is the selected group or one of its
        // ancestors, compared by identity, and selects it. For example, with C under B under A and
        // a parent list [A, X], A is selected. If nothing matches, the selection is left
        // unchanged.
        IM_Group selectedGroup = mSelectedGroup;
        for (IM_Group child : mParentGroups) {
            selectedGroup = mSelectedGroup;
            boolean isFind = false;
            while (selectedGroup != null) {
                if (selectedGroup == child) {
                    mSelectedGroup = child;
                    isFind = true;
                    break;
                }
                selectedGroup = selectedGroup.getParent();
            }
            if (isFind) {
                break;
            }
        }

        // At the root level, a selection that still has a parent is moved up one step.
        if (groupId.equals("0")) {
            if (mSelectedGroup.getParent() != null) {
                mSelectedGroup = mSelectedGroup.getParent();
            }
        }

        if (mSelectedGroup.getGroups() != null) {
            mChildGroupList = mSelectedGroup.getGroups();
        } else {
            mChildGroupList = mSelectedGroup.getFriends();
        }

        mView.setParentGroupListViewData(mParentGroups, mSelectedGroup, groupId);
        mView.setChildGroupListViewData(mChildGroupList);
        List<IM_Group> groupNavToolBarData = getGroupNavData(mSelectedGroup);
        mView.showGroupNavToolBar(groupNavToolBarData);
    }

    /**
     * Builds the breadcrumb with the root first: the synthetic "all" entry with zid "0", then the
     * ancestors from the top down, leaving out currentGroup itself. Inserting at index 0 reverses
     * the upward walk, so for C under B under A the result is [root, A, B].
     */
    private List<IM_Group> getGroupNavData(IM_Group currentGroup) {
        List<IM_Group> groupNavToolBarData = new ArrayList<IM_Group>();
        IM_Group parentGroup = currentGroup.getParent();
        while (parentGroup != null) {
            groupNavToolBarData.add(0, parentGroup);
            parentGroup = parentGroup.getParent();
        }
        IM_Group rootGroup = new IM_Group();
        rootGroup.setZid("0");
        rootGroup.setZm("所有\t>");
        groupNavToolBarData.add(0, rootGroup);
        return groupNavToolBarData;
    }

    /**
     * Returns an empty list for an empty key. Only the key is lowercased; names and ids are
     * matched as stored. In friend mode, each friend whose id, name or first-letter pinyin
     * contains the key is added once, because the checks are chained with else-if. In qun mode, a
     * qun matches on first-letter or full pinyin of its name.
     */
    private List<Map<String, Object>> search(String key) {
        List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
        if (!Utils.isEmpty(key)) {
            String skey = key.toLowerCase();
            List<IM_Qun> vQun = mQuns;
            if (mIsLxr) {
                List<IM_Friend> vResult = new ArrayList<IM_Friend>();
                List<IM_Group> vGroup = mRootIMGroups;
                for (IM_Group g : vGroup) {
                    if (g.getParent() != null) {
                        continue; // its friends are listed with the root group
                    }
                    List<IM_Friend> vFriend = g.listFriend();
                    if (vFriend != null) {
                        for (IM_Friend f : vFriend) {
                            if (f.getFriendid().indexOf(skey) >= 0) {
                                vResult.add(f);
                            } else if (f.getXm().indexOf(skey) >= 0) {
                                vResult.add(f);
                            } else if (ChineseWord.getFirstPinYin(f.getXm()).indexOf(skey) >= 0) {
                                vResult.add(f);
                            }
                        }
                    }
                }
                if (vResult != null && !vResult.isEmpty()) {
                    for (IM_Friend f : vResult) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("friendid", f.getFriendid());
                        map.put("zid", f.getZid());
                        map.put("name", f.getXm());
                        // The status label depends on the friend's online flag at the time of the
                        // search, which is why presence messages trigger a new search.
                        map.put("ztai", f.isOnline() ? "在线" : "离线");
                        listInfo.add(map);

                    }
                }
            } else {
                List<IM_Qun> vResult = new ArrayList<IM_Qun>();
                for (IM_Qun qun : vQun) {
                    if (ChineseWord.getFirstPinYin(qun.getMc()).indexOf(skey) >= 0 || ChineseWord.getFullPinYin(qun.getMc()).indexOf(skey) >= 0) {
                        vResult.add(qun);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("qid", qun.getQid());
                        map.put("name", qun.getMc());
                        // Quns carry no online status, so ztai is left empty.
                        map.put("ztai", "");
                        listInfo.add(map);
                    }
                }
            }
        }
        return listInfo;
    }

    @Override
    public void filterFriend(String filterText, boolean isLxr) {
        mQueryText = filterText;
        mIsLxr = isLxr;
        List<Map<String, Object>> result = search(filterText);
        mView.setSearchLianXiRenListViewData(result);
    }

    @Override
    public void openDetailChat(IM_Qun qun) {
        // Clears the unread count for this conversation, keyed by the user id, the conversation id
        // and the app URL, before opening the chat screen.
        mHuDongHuiHuaRepository.resetNewMsgCount(mUserId, qun.getQid(), mAppId);
        mView.showDetailChatUi(qun);
    }

    @Override
    public void openDetailChat(IM_Friend friend) {
        mHuDongHuiHuaRepository.resetNewMsgCount(mUserId, friend.getFriendid(), mAppId);
        mView.showDetailChatUi(friend);
    }

    @Override
    public void openDetailChat(String friendId) {
        IM_Friend friend = IMFriendCache.cache.getFriend(friendId);
        openDetailChat(friend);
    }

    @Override
    public boolean acceptMsg(List<PushMessage> msgs) {
        mReceivePresenceMessageFlag = false;
        mReceiveMessageFlag = false;
        mRecieveQunCreateOrQunRemoveMessageFlag = false;
        mRecieveFriendPassMessageFlag = false;

        for (PushMessage msg : msgs) {
            if (msg.isPresenceMessage()) {
                mReceivePresenceMessageFlag = true;
                continue;
            }
            if (msg.isMessage()) {
                String senderId = msg.getSender();
                String userId = msg.getUserId();
                // A chat message counts only when its sender differs from its user id, so the
                // user's own echoed messages cause no repaint.
                if (!userId.equals(senderId)) {
                    mReceiveMessageFlag = true;
                }
                continue;
            }

            if (msg.isPushMessage()) {
                // Wraps the content in a PushMsg only to test whether it is a system message and
                // to read its type; other push messages set no flag.
                PushMsg pm = new PushMsg();
                pm.setId(msg.getPacketId());
                pm.setBody(msg.getContent());

                if (pm.isSysMessage()) {
                    SysMsg sm = SysMsg.init(pm);
                    String ty = sm.getType();
                    if (ty != null) {
                        if (ty.equals("qun_create") || ty.equals("qun_remove")) {
                            mRecieveQunCreateOrQunRemoveMessageFlag = true;
                        } else if (ty.equals("friend_pass")) {
                            mRecieveFriendPassMessageFlag = true;
                        }
                    }
                    continue;
                }
            }
        }

        return mReceivePresenceMessageFlag || mReceiveMessageFlag || mRecieveQunCreateOrQunRemoveMessageFlag || mRecieveFriendPassMessageFlag;
    }

    @Override
    public void onMessageReceived(List<PushMessage> msgs) {
        if (mReceivePresenceMessageFlag && !TextUtils.isEmpty(mQueryText)) {
            List<Map<String, Object>> result = search(mQueryText);
            mView.setSearchLianXiRenListViewData(result);
        }
        if (mReceiveMessageFlag) {
            mView.setQunZuListViewData(mQuns);
        }
        if (mRecieveQunCreateOrQunRemoveMessageFlag) {
            mQuns = IMQunAndDiscusCache.cache.getAllQun();
            mView.setQunZuListViewData(mQuns);
        }
        if (mRecieveFriendPassMessageFlag) {
            mRootIMGroups = IMFriendCache.cache.getAllIMGroup();
            mParentGroups = mRootIMGroups;
            mSelectedGroup = null;
            mView.setParentGroupListViewData(mParentGroups, null, "0");
            mView.setChildGroupListViewData(mChildGroupList);
            mView.showGroupNavToolBar(null);
        }
    }

    @Subscribe
    public void refreshQunsAndFriends(ChatSessionDataChangeEventData eventData) {
        mView.setChildGroupListViewData(mChildGroupList);
        mView.setQunZuListViewData(mQuns);
    }
}
