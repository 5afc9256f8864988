/*
 * Shows the user's chat sessions in a pull-to-refresh list, hands loading and opening to a
 * presenter, and lets the user pick sessions and mark them deleted. The presenter is created in
 * onCreate and registered on the app bus there. It is added as an IM message handler in lazyLoad,
 * and it is removed from both in onDestroy. It reports back through the View methods such as
 * setHuiHuaData, setTotalNewMsgNumText and showDetailSessionUi. Edit mode is the static isShow
 * flag plus each entity's show and checked flags and selectList; a long press enters it, and
 * btnDeleteHide or a pull to refresh leaves it.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.pagerslidingtabs.PagerSlidingTabStrips;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hd.v2.ReceiveFragment;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.BadgeView;

import eb.android.DialogUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.List;

public class HuDongHuihuaFragment extends ReceiveFragment implements HuDongHuiHuaContract.View,
        HuDongHuihuaAdapter.OnShowItemClickListener {
    /**
     * Broadcast action sent by sendNewMsgBroadCast, with the unread total in the "count" extra.
     */
    public static final String HASNEWMSG = "com.dortavo.yxx.hudonghuihua.newmsg";
    /**
     * Group id compared with im_Qun.getQid(); a group with this id gets no "msg" extra when its
     * chat is opened.
     */
    public static final String TZQUN = "zzjg_199s_oa";
    protected HuDongHuihuaAdapter mHuihuaAdapter;
    /**
     * Static, so the edit-mode state is shared by every instance of this fragment, not held per
     * instance.
     */
    protected static boolean isShow;
    private Dialog dlg;
    private HuDongHuiHuaContract.Presenter mPresenter;
    private PullToRefreshListView mListView;
    private CheckBox cbChooseAll;
    private View mFragmentView;
    private BadgeView mBgNewMsg;
    private Button btnDelete;
    private Button btnDeleteHide;
    private TextView tvSelectedTip;
    private RelativeLayout rlDelete;
    private TextView mTvTitle;
    /**
     * Sessions chosen for deletion. onShowItemClick and the choose-all box keep it in step with
     * each entity's checked flag, and initView creates it fresh.
     */
    private List<ChatSessionEntity> selectList;

    /**
     * The position argument is not read; each call returns a new fragment with no arguments set.
     */
    public static HuDongHuihuaFragment newInstance(int position) {
        HuDongHuihuaFragment f = new HuDongHuihuaFragment();
        return f;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mFragmentVisible = true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        mFragmentVisible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("push", "HuDongHuihuaFragment:onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("push", "HuDongHuihuaFragment:onDeAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mFragmentView, so inflation and lazyLoad happen only on the
        // first call and later calls return the same view.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.hd_main_hh, container, false);
            lazyLoad();
        }

        // A reused view may still be attached to the container from an earlier call, and a view
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if (parent != null) {
            parent.removeView(mFragmentView);
        }

        return mFragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter already given through setPresenter is kept; otherwise one is built with the
        // repository from Injection.
        if (mPresenter == null) {
            mPresenter = new HuDongHuiHuaPresenter(this,
                    Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()));
        }

        // Paired with the unregister in onDestroy, so bus events reach the presenter for the whole
        // fragment lifetime.
        AppBus.getInstance().register(mPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Reloads sessions every time the fragment resumes, on top of the first load in lazyLoad.
        mPresenter.loadData(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast requires the presenter to also implement MsgReceiveHandler; this pairs with the
        // addMsgHandler call in lazyLoad.
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
        AppBus.getInstance().unregister(mPresenter);
    }

    @Override
    protected void lazyLoad()
    {
        // Posting to the UI thread's queue defers view setup until onCreateView has returned the
        // view. The first load and the handler registration run only after the listeners exist.
        new Handler().post(new Runnable() {
                public void run()
                {
                    initView();
                    initListener();
                    mPresenter.loadData(true);
                    IMManager.addMsgHandler(
                            (MsgReceiveHandler) mPresenter);
                }
            });
    }

    private void initView() {
        // Recreated on each initView, so any earlier selection is dropped.
        selectList = new ArrayList<>();
        if (mListView == null)
            mListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_hudong_xiaoxi_list);

        rlDelete = (RelativeLayout) mFragmentView.findViewById(R.id.rl_delete);
        cbChooseAll = (CheckBox) mFragmentView.findViewById(R.id.cb_hh_choose_all);
        btnDelete = (Button) mFragmentView.findViewById(R.id.btn_hh_delete_all);
        tvSelectedTip = (TextView) mFragmentView.findViewById(R.id.tv_hh_choose_all);
        btnDeleteHide = (Button) mFragmentView.findViewById(R.id.btn_hh_delete_hide);
        PagerSlidingTabStrips tabs = (PagerSlidingTabStrips) getActivity().findViewById(R.id.hd_tabs);

        //标签宽度设为屏幕宽度的三分之一
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Each tab gets a third of the display width; for example, a 1080-pixel screen gives
        // 360-pixel tabs. The -1 height is MATCH_PARENT.
        int width = wm.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 3, -1);
        if (tabs != null) {
            // The tab at index 1 holds this list's title, and its text view becomes the anchor for
            // the unread badge created below.
            mTvTitle = tabs.getChildTextView(1);
            mTvTitle.setLayoutParams(params);
        }
        // 创建新消息BadgeView
        if (mBgNewMsg == null) {
            mBgNewMsg = new BadgeView(getActivity(), mTvTitle);
        }

        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            ((LinearLayout) tabs.getChildAt(i)).setGravity(Gravity.CENTER);
        }
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull to refresh first leaves edit mode, then has the presenter reset and load
                // again.
                btnDeleteHide();
                mPresenter.setRefresh();
                mPresenter.loadData(true);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the list position to the adapter's data index, so position
                // 1 opens the first session.
                ChatSessionEntity entity = mHuihuaAdapter.getmChatSessions().get(position - 1);
                mPresenter.openDetailSession(entity);
            }
        });

        mListView.OnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                boolean ret = false;
                // Only the first long press acts. It shows the check box on every row and shows
                // the delete bar. Long clicks stay disabled until btnDeleteHide turns them back
                // on. Returning true marks the press as handled.
                if (!isShow) {
                    isShow = true;
                    for (ChatSessionEntity bean : mHuihuaAdapter.getmChatSessions()) {
                        bean.setShow(true);
                    }
                    mHuihuaAdapter.notifyDataSetChanged();
                    rlDelete.setVisibility(View.VISIBLE);
                    mListView.setLongClickable(false);
                    ret = true;
                }
                return ret;
            }
        });
        cbChooseAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (cbChooseAll.isChecked()) {//根据选择状态来确定是全选还是反选
                    for (ChatSessionEntity bean : mHuihuaAdapter.getmChatSessions()) {//将当前消息列表中的所有消息设置设置为选中状态
                        if (!bean.isChecked()) {
                            bean.setChecked(true);
                            if (!selectList.contains(bean)) {//检查集合当中是否已经存在该消息，不存在则添加到集合当中
                                selectList.add(bean);
                            }
                        }
                    }
                    mHuihuaAdapter.notifyDataSetChanged();//通知界面更新
                    tvSelectedTip.setText("反选");
                } else {
                    for (ChatSessionEntity bean : mHuihuaAdapter.getmChatSessions()) {
                        bean.setChecked(false);
                        if (selectList.contains(bean)) {
                            selectList.remove(bean);
                        }
                    }
                    mHuihuaAdapter.notifyDataSetChanged();//通知界面更新
                    tvSelectedTip.setText("全选");
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With nothing selected, only a toast appears. Otherwise the rows are first marked
                // deleted in the database, then removed from the adapter's list by equality with
                // selectList entries, and the selection is emptied; edit mode stays on.
                if (selectList != null && selectList.size() > 0) {
                    deleteSeletedChatMsg(selectList);//删除数据库中的消息
                    mHuihuaAdapter.getmChatSessions().removeAll(selectList);
                    mHuihuaAdapter.notifyDataSetChanged();
                    selectList.clear();

                } else {
                    Toast.makeText(getActivity(), "请选择会话", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnDeleteHide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnDeleteHide();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(HuDongHuiHuaContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setHuiHuaData(List<ChatSessionEntity> result) {
        if (mHuihuaAdapter == null) {
            if (mListView != null) {
                // If the list view is not bound yet, the result is not stored and the adapter
                // stays null, so a later call after initView creates it. Once the adapter exists,
                // new data goes through setData.
                mHuihuaAdapter = new HuDongHuihuaAdapter(getActivity(), result);
                if (mListView != null) {
                    mListView.setAdapter(mHuihuaAdapter);
                    mHuihuaAdapter.setOnShowItemClickListener(this);
                }
            }
        } else {
            mHuihuaAdapter.setData(result);
        }
    }

    @Override
    public void setRefreshView(boolean refreshing) {
        if (mListView != null) {
            // The refreshing flag is not read; the pull-to-refresh indicator is always closed one
            // second after this call.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    @Override
    public void setTotalNewMsgNumText(int newMsgCount) {
        if (mBgNewMsg != null) {
            // Counts above 99 show as "99+", so 150 shows "99+". A count of 0 or below still sets
            // the text but hides the badge.
            if (newMsgCount > 99) {
                mBgNewMsg.setText("99+");
            } else {
                mBgNewMsg.setText(String.valueOf(newMsgCount));
            }
            if (newMsgCount > 0) {
                mBgNewMsg.show();
            } else {
                mBgNewMsg.hide();
            }
        }
    }

    @Override
    public void sendNewMsgBroadCast(int newMsgCount) {
        IMApplication.putNewMsgCount(newMsgCount);
        Intent intent = new Intent();
        intent.setAction(HuDongHuihuaFragment.HASNEWMSG);
        intent.putExtra("count", newMsgCount);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void showDetailSessionUi(ChatSessionEntity entity) {
        // In edit mode a tap toggles the session's check state and syncs selectList through
        // onShowItemClick instead of opening the chat.
        if (isShow) {
            boolean isChecked = entity.isChecked();
            if (isChecked) {
                entity.setChecked(false);
            } else {
                entity.setChecked(true);
            }
            onShowItemClick(entity);
            mHuihuaAdapter.notifyDataSetChanged();
        } else {
            Intent intent = null;
            // One-to-one sessions are looked up in the friend cache, and group or discussion
            // sessions in the group cache, both by getFriendId. huihuatype is 0 for a friend and 1
            // for a group.
            if (entity.isGrMsg()) { // 跳转到会话页面
                IM_Friend imFriend = IMFriendCache.cache.getFriend(entity.getFriendId());
                if (imFriend != null) {
                    intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("friend", imFriend);
                    intent.putExtra("position", 0);
                    intent.putExtra("newMsg", imFriend.getNewMsgNum());
                    intent.putExtra("isZx", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("huihuatype", 0);
                }
            } else if (entity.isMcuMsg() || entity.isDisMsg()) { // 如果会话对象是群或讨论组
                IM_Qun im_Qun = IMQunAndDiscusCache.cache.getQun(entity.getFriendId());
                if (im_Qun != null) {
                    intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("im_Qun", im_Qun);
                    intent.putExtra("position", 0);
                    intent.putExtra("isZx", false);
                    intent.putExtra("newMsg", im_Qun.getNewMsgNum());
                    // A null IMMsg is still put under "msg" for every group except TZQUN, so the
                    // key is present in those intents.
                    if (!im_Qun.getQid().equals(TZQUN)) { // TZQUN群不添加IMMsg对象
                        intent.putExtra("msg", (IMMsg) null);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("huihuatype", 1);
                }
            }
            // If the cache has no matching friend or group, or the session is none of these kinds,
            // intent stays null and a toast is shown. Otherwise ChatActivity starts with request
            // code 9.
            if (intent != null) {
                startActivityForResult(intent, 9);
            } else {
                DialogUtils.showShortToast(getActivity(), "没有找到该信息发送者");
            }

        }
    }

    @Override
    public void showExceptionToast(Exception ex) {
        ex.printStackTrace();
        DialogUtils.showShortToast(getActivity(), "出现异常情况：" + ex);
    }

    @Override
    public boolean isWindowVisible() {
        return super.isFragmentVisble();
    }

    private void deleteSeletedChatMsg(List<ChatSessionEntity> selectList) {
        // 单引号转义，避免拼接的SQL被破坏
        String userId = String.valueOf(LoginUser.getUserid()).replace("'", "''");
        String appId = String.valueOf(ParamProviderFactory.getParamProvider()
                .getAppURL()).replace("'", "''");
        DBHelperSession helper = new DBHelperSession(getActivity());
        // Each session is unchecked and hidden, and its row is marked isDelete=1 rather than
        // removed. The row is matched on user id, app URL and the session time sj in milliseconds.
        for (ChatSessionEntity msg : selectList) {
            msg.setChecked(false);
            msg.setShow(false);
            long sj = msg.getSj().getTime();
            String sql = "update  session set isDelete =1 where " +
                    "userId = '" + userId + "' and appid = '" + appId + "' and sj = '" + sj + "'";
            helper.execSQL(sql);
        }
    }

    @Override
    public void onShowItemClick(ChatSessionEntity chatSessionEntity) {
        // Adds or removes the session so selectList matches its checked flag; the contains checks
        // keep out duplicates and make repeated calls harmless.
        if (chatSessionEntity.isChecked() && !selectList.contains(chatSessionEntity)) {
            selectList.add(chatSessionEntity);
        } else if (!chatSessionEntity.isChecked() && selectList.contains(chatSessionEntity)) {
            selectList.remove(chatSessionEntity);
        }
    }


    private void btnDeleteHide() {
        // Does nothing outside edit mode. Otherwise it clears the selection, unchecks and hides
        // the box on every row, resets choose-all, and re-enables the long press that enters edit
        // mode.
        if (isShow) {
            selectList.clear();
            for (ChatSessionEntity bean : mHuihuaAdapter.getmChatSessions()) {
                bean.setChecked(false);
                bean.setShow(false);
            }
            cbChooseAll.setChecked(false);
            tvSelectedTip.setText("全选");
            mHuihuaAdapter.notifyDataSetChanged();
            isShow = false;
            mListView.setLongClickable(true);
            rlDelete.setVisibility(View.GONE);
        }
    }
}
