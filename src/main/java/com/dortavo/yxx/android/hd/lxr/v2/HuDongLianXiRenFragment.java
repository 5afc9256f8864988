/*
 * Shows a contact picker with two tabs: a group tree of contacts (parent group list, a child list
 * that slides in from the right, and a breadcrumb bar), and a list of group chats. A 500 ms
 * debounced search box filters whichever tab isLxr selects. User actions go to
 * HuDongLianXiRenContract.Presenter, which answers through the View methods here to fill adapters,
 * rebuild the breadcrumb or launch ChatActivity. The position argument changes behaviour: at 22,
 * picks ask for confirmation, chats open without the reorder-to-front flag, and the host activity
 * is finished. The presenter is registered on AppBus from onCreate to onDestroy, and as an IM
 * message handler from onResume to onPause.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.allutils.Utils;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hd.lxr.v2.adapter.HuDongLianXiRenChildAdapter;
import com.dortavo.yxx.android.hd.lxr.v2.adapter.HuDongLianXiRenGroupAdapter;
import com.dortavo.yxx.android.hd.lxr.v2.adapter.HuDongLianXiRenSearchAdapter;
import com.dortavo.yxx.android.hd.lxr.v2.adapter.HuDongQunzuZuAdapter;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.SavePath;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The root view, the ListView and adapter fields are per instance.
 */
public class HuDongLianXiRenFragment extends BaseFragment implements HuDongLianXiRenContract.View {

    /**
     * Bundle key for the int read back in onCreateView; the "path" and "type" keys are read there
     * as literals and are not set by newInstance.
     */
    public static final String ARG_POSITION = "position";

    private View mFragmentView;

    private ListView mParentGroupLianXiRenListView;
    private ListView mChildLianXiRenListView;

    private ListView mSearchListView;
    private EditText mSearchEditText;
    private Button mClearSearchButton;
    private LinearLayout mSearchToolBarLayout;

    private HuDongLianXiRenGroupAdapter mLianXiRenGroupAdapter;
    private HuDongLianXiRenChildAdapter mLianXiRenChildAdapter;
    private HuDongLianXiRenSearchAdapter mLianXiRenSearchAdapter;
    private HuDongQunzuZuAdapter mQunzuAdapter;

    private LinearLayout mGroupNavToolBarContentLayout;
    private LinearLayout mGroupNavToolBarOutterLayout;
    private View mGroupNavToolBarBottomSperateLine;

    private HuDongLianXiRenContract.Presenter mPresenter;
    private Activity mActivity;

    private View mLeftLianXiRenContentLayout;
    private View mRightLainXiRenContentLayout;

    /**
     * position, type and path are copied from the arguments in onCreateView and forwarded as
     * extras to every ChatActivity started by this fragment.
     */
    private int position;
    private String type;
    private String path = "";

    private ListView mQunZuListView;

    private LinearLayout mTopButtonLayout;
    private LinearLayout mLxrButtonLayout;
    private LinearLayout mQzButtonLayout;

    /**
     * True while the contacts tab is active and false on the group-chat tab; the debounced search
     * passes it to filterFriend, and showListView uses it to decide which lists come back when the
     * query is cleared.
     */
    private boolean isLxr = true;

    /**
     * Stores only the position; without extra keys added by the caller, path and type become null
     * when Bundle.getString finds no entry.
     */
    public static HuDongLianXiRenFragment newInstance(int position) {
        HuDongLianXiRenFragment fragment = new HuDongLianXiRenFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("push", "HuDongLianXiRenFragment:onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("push", "HuDongLianXiRenFragment:onDeAttach");
    }

    /**
     * mActivity is the Context for all adapters, dialogs for friend picks and chat launches, so it
     * must be set before onCreateView runs initData.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assumes arguments were set, as newInstance does; a fragment built without them fails
        // here with a NullPointerException.
        position = getArguments().getInt(ARG_POSITION);
        path = getArguments().getString("path");
        type = getArguments().getString("type");
        // Position 22 always inflates a new view. That path also asks for confirmation before
        // opening a chat and finishes the host activity afterwards.
        if (position == 22) {
            mFragmentView = inflater.inflate(R.layout.hudong_lianxiren, container, false);
            initView();
            initListener();
            initData();
        } else {
            // The view is built once per instance and reused when the pager recreates the page.
            if (mFragmentView == null || mParentGroupLianXiRenListView == null) {
                mFragmentView = inflater.inflate(R.layout.hudong_lianxiren, container, false);
                initView();
                initListener();
                initData();
            }
            // A View can have only one parent, so the cached view is detached from the previous
            // container; returning it while still attached would throw when the pager adds it
            // again.
            ViewGroup parent = (ViewGroup) mFragmentView.getParent();
            if (parent != null) {
                parent.removeView(mFragmentView);
            }
        }

        return mFragmentView;
    }

    /**
     * Binds every view field and sets the starting state: both contact lists visible, search
     * results hidden, keyboard kept hidden for the window. It must run before initListener and
     * initData, which use these fields.
     */
    public void initView() {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mParentGroupLianXiRenListView = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lianxiren_grouplist);
        mChildLianXiRenListView = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lianxiren_childlist);
        mSearchListView = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lianxiren_search);

        mParentGroupLianXiRenListView.setVisibility(View.VISIBLE);
        mChildLianXiRenListView.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.GONE);

        mSearchEditText = (EditText) mFragmentView.findViewById(R.id.et_hudong_lianxiren_search);
        mClearSearchButton = (Button) mFragmentView.findViewById(R.id.btn_hudong_lianxiren_search_clear);
        mSearchToolBarLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_hudong_lianxiren_search);

        mQunZuListView = (ListView) mFragmentView.findViewById(R.id.lv_hudong_lxr_qunzu);

        mTopButtonLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward);
        mLxrButtonLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward_lianxiren);
        mQzButtonLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward_qunzu);
        mGroupNavToolBarContentLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_top_group);
        mGroupNavToolBarOutterLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_hudong_top_group);
        mGroupNavToolBarBottomSperateLine = mFragmentView.findViewById(R.id.view_border);

        mLeftLianXiRenContentLayout = mFragmentView.findViewById(R.id.content);
        mRightLainXiRenContentLayout = mFragmentView.findViewById(R.id.menu);

        // Makes the contacts/group-chat toggle visible, since both tab listeners in initListener
        // hang off its children.
        mTopButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates one adapter per list. The child adapter gets childGroupListener, which is set at
     * construction, so taps on subgroup and friend rows reach clickChildGroupGroupItemView and
     * clickChildGroupFriendItemView.
     */
    public void initData() {
        mLianXiRenGroupAdapter = new HuDongLianXiRenGroupAdapter(mActivity);
        mLianXiRenChildAdapter = new HuDongLianXiRenChildAdapter(mActivity, null, childGroupListener);
        mLianXiRenSearchAdapter = new HuDongLianXiRenSearchAdapter(mActivity);
        mQunzuAdapter = new HuDongQunzuZuAdapter(mActivity);

        mParentGroupLianXiRenListView.setAdapter(mLianXiRenGroupAdapter);
        mChildLianXiRenListView.setAdapter(mLianXiRenChildAdapter);
        mSearchListView.setAdapter(mLianXiRenSearchAdapter);
        mQunZuListView.setAdapter(mQunzuAdapter);

    }

    /**
     * Last query seen by showListView, so list visibility changes only when the query goes from
     * empty to non-empty or back.
     */
    private String mTempQuryText = null;
    /**
     * Holds the pending debounced search; the TextWatcher replaces it on each keystroke and keeps
     * the reference so the pending post can be removed.
     */
    private Runnable mShowListViewRunnable = new Runnable() {

        @Override
        public void run() {
            String queryText = mSearchEditText.getText().toString();
            showListView(queryText);
            mPresenter.filterFriend(queryText, isLxr);
        }
    };


    /**
     * Example: going from "" to "a" has an empty previous query, so search results are shown;
     * going from "a" to "ab" has both non-empty, so only the stored text changes; going from "ab"
     * to "" has an empty new query, so the group lists return when isLxr is true and stay hidden
     * otherwise.
     */
    private void showListView(String queryText) {
        if (TextUtils.isEmpty(mTempQuryText) || TextUtils.isEmpty(queryText)) {
            mTempQuryText = queryText;
            if (queryText.length() > 0) {
                mClearSearchButton.setVisibility(View.VISIBLE);
                mParentGroupLianXiRenListView.setVisibility(View.GONE);
                mChildLianXiRenListView.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.VISIBLE);
            } else {
                mClearSearchButton.setVisibility(View.GONE);
                mParentGroupLianXiRenListView.setVisibility(isLxr ? View.VISIBLE : View.GONE);
                mChildLianXiRenListView.setVisibility(isLxr ? View.VISIBLE : View.GONE);
                mSearchListView.setVisibility(View.GONE);
            }
        } else {
            mTempQuryText = queryText;
        }
    }

    public void initListener() {

        mLxrButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isLxr is set before the clear click, because clearing the text starts a delayed
                // empty search, and that search reads isLxr when it runs.
                isLxr = true;

                // performClick runs the clear handler at once, and that handler shows both contact
                // lists; the lines after it then set the final visibility for this tab.
                mClearSearchButton.performClick();
                mParentGroupLianXiRenListView.setVisibility(View.VISIBLE);
                mChildLianXiRenListView.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);
                mQunZuListView.setVisibility(View.GONE);
            }
        });

        mQzButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLxr = false;
                // The clear handler has just made the contact lists visible, so the next two lines
                // hide them again for the group-chat tab.
                mClearSearchButton.performClick();
                mParentGroupLianXiRenListView.setVisibility(View.GONE);
                mChildLianXiRenListView.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
                mQunZuListView.setVisibility(View.VISIBLE);
            }
        });

        // Debounce: each change drops the pending runnable and posts a new one 500 ms later.
        // Typing "abc" quickly posts three times and removes two, so filterFriend runs once, with
        // "abc". The runnable reads the field's current text rather than the changed sequence.
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            CharSequence beforeText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mSearchEditText.removeCallbacks(mShowListViewRunnable);
                mShowListViewRunnable = new Runnable() {

                    @Override
                    public void run() {
                        String queryText = mSearchEditText.getText().toString();
                        showListView(queryText);
                        mPresenter.filterFriend(queryText, isLxr);
                    }
                };
                mSearchEditText.postDelayed(mShowListViewRunnable, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                beforeText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Search rows are maps. A row with "friendid" opens a friend chat by id. Otherwise
                // a row with "qid" is looked up in IMQunAndDiscusCache and opens that group chat.
                // A row with neither key does nothing, and no confirmation dialog is shown on this
                // path.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                if (map.containsKey("friendid")) {
                    String friendId = map.get("friendid").toString();
                    mPresenter.openDetailChat(friendId);
                } else if (map.containsKey("qid")) {
                    String qid = map.get("qid").toString();
                    IM_Qun qun = IMQunAndDiscusCache.cache.getQun(qid);
                    mPresenter.openDetailChat(qun);
                }
            }
        });
        mClearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // setText("") also fires the TextWatcher, so an empty-query filter still runs
                // about 500 ms later and passes through showListView again.
                mSearchEditText.setText("");
                mClearSearchButton.setVisibility(View.GONE);
                mParentGroupLianXiRenListView.setVisibility(View.VISIBLE);
                mChildLianXiRenListView.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);


            }
        });

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {// 如果失去焦点也隐藏键盘吧

                    // 取得输入法
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                }
            }
        });

        mParentGroupLianXiRenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped group as selected in the adapter before the presenter is asked
                // for its children, so the highlight changes even before the child data arrives.
                IM_Group group = mLianXiRenGroupAdapter.getItem(position);
                mLianXiRenGroupAdapter.setSelectedGroup(group);

                mPresenter.openLeftGroupDetailChild(group);
            }
        });

        mQunZuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // For position 22 a dialog asks before sending; confirming closes any running chat
                // activity, opens this group chat and finishes the host activity. Any other
                // position opens the chat directly and leaves the host running.
                final IM_Qun im_Qun = (IM_Qun) parent.getItemAtPosition(pos);

                if (position == 22) {
                    final AlertDialog.Builder chat = new AlertDialog.Builder(getActivity());
                    chat.setTitle("转发");
                    chat.setMessage("确定发送消息吗？");
                    chat.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击确定后本页finish并跳转到对应聊天页
                            IMApplication.finishChatActivity();
                            mPresenter.openDetailChat(im_Qun);
                            getActivity().finish();
                        }
                    });
                    chat.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chat.create().dismiss();
                        }
                    });
                    chat.create().show();
                } else {
                    IMApplication.finishChatActivity();
                    mPresenter.openDetailChat(im_Qun);
                }
            }
        });

    }

    /**
     * Splits the first value from SavePath.getWidthandHeight between the panels: the left gets
     * half, rounded down, and the right gets the rest. For 1081 the left gets 540 and the right
     * 541, with the right panel's left margin set to zero.
     */
    private void setGroupLayoutViewLayoutParam() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRightLainXiRenContentLayout.getLayoutParams();

        int[] widthandHeight = SavePath.getWidthandHeight(getActivity());

        param.width = widthandHeight[0] - widthandHeight[0] / 2;
        param.leftMargin = 0;
        mRightLainXiRenContentLayout.setLayoutParams(param);
        mLeftLianXiRenContentLayout.getLayoutParams().width = widthandHeight[0] / 2;
    }

    @Override
    public void setPresenter(HuDongLianXiRenContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Builds a default presenter only when none was injected through setPresenter. It is
     * registered on AppBus here and unregistered in onDestroy, so the two calls stay paired over
     * the fragment's lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = new HuDongLianXiRenPresenter(this, HuDongHuiHuaRepository.getInstance(new DBHelperSession(getActivity())));
        }
        AppBus.getInstance().register(mPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs on every resume, so data reloads each time the page returns. The presenter
        // is cast to MsgReceiveHandler, so it must implement that interface; it gets IM messages
        // only between onResume and onPause.
        if (mPresenter == null) {
            mPresenter = new HuDongLianXiRenPresenter(this, Injection.provideHuDongHuiHuaRepository(getActivity().getApplicationContext()));
        }
        mPresenter.start();
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
    }

    @Override
    public void onPause() {
        super.onPause();
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(mPresenter);
    }

    /**
     * When groupId is "0", groups with a non-null parent are removed, leaving only top-level
     * groups. This changes the caller's list in place. If removal throws, for example on an
     * unmodifiable list, the error is printed and the list passes on partly filtered.
     */
    @Override
    public void setParentGroupListViewData(List<IM_Group> groups, IM_Group selectedGroup, String groupId) {
        if (!Utils.isEmpty(groupId)) {
            if (groupId.equals("0")) {
                try {
                    Iterator<IM_Group> iter = groups.iterator();
                    while (iter.hasNext()) {
                        IM_Group g = iter.next();
                        if (g.getParent() != null) {
                            iter.remove();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        mLianXiRenGroupAdapter.setGroups(groups);
        mLianXiRenGroupAdapter.setSelectedGroup(selectedGroup);
    }

    @Override
    public void setChildGroupListViewData(List list) {
        mLianXiRenChildAdapter.setData(list);
    }

    @Override
    public void setSearchLianXiRenListViewData(List<Map<String, Object>> list) {
        mLianXiRenSearchAdapter.setData(list);
        // The adapter is set again after new data arrives; ListView.setAdapter also moves the
        // result list back to the top.
        mSearchListView.setAdapter(mLianXiRenSearchAdapter);
    }

    @Override
    public void setQunZuListViewData(List<IM_Qun> imQuns) {
        mQunzuAdapter.setData(imQuns);
    }

    /**
     * Bridges taps inside child-list rows back to this fragment: subgroup rows drill deeper, and
     * friend rows open a chat.
     */
    private HuDongLianXiRenChildAdapter.ChildGroupListener childGroupListener = new HuDongLianXiRenChildAdapter.ChildGroupListener() {

        @Override
        public void onClickGroupItemView(IM_Group group) {
            clickChildGroupGroupItemView(group);
        }

        @Override
        public void onClickFriendItemView(IM_Friend friend) {
            clickChildGroupFriendItemView(friend);
        }
    };

    /**
     * Mirrors the group-chat pick. For position 22, confirming opens the friend chat and finishes
     * the host activity. This path does not call IMApplication.finishChatActivity first.
     */
    public void clickChildGroupFriendItemView(final IM_Friend friend) {

        if (position == 22) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            dialogBuilder.setTitle("转发");
            dialogBuilder.setMessage("确定发送消息吗？");
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击确定后本页finish并跳转到对应聊天页
                    mPresenter.openDetailChat(friend);
                    getActivity().finish();
                }
            });
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogBuilder.create().dismiss();
                }
            });
            dialogBuilder.create().show();
        } else {
            mPresenter.openDetailChat(friend);
        }
    }

    /**
     * Drilling into a subgroup is left entirely to the presenter's openNextChildGroup.
     */
    private void clickChildGroupGroupItemView(IM_Group group) {
        mPresenter.openNextChildGroup(group);
    }

    /**
     * Null or empty input hides both the breadcrumb bar and its separator line; any other list
     * shows them and rebuilds the entries.
     */
    @Override
    public void showGroupNavToolBar(List<IM_Group> groups) {
        if (groups != null && groups.size() > 0) {
            mGroupNavToolBarOutterLayout.setVisibility(View.VISIBLE);
            mGroupNavToolBarBottomSperateLine.setVisibility(View.VISIBLE);
            setGroupNavLevels(groups);
        } else {
            mGroupNavToolBarOutterLayout.setVisibility(View.GONE);
            mGroupNavToolBarBottomSperateLine.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the breadcrumb from scratch: old entries are removed, then one TextView per group
     * is added in list order. Each click reads the group id from the view's tag; String.valueOf
     * turns a null tag into "null". Id "0" also hides the bar after the refresh.
     */
    private void setGroupNavLevels(List<IM_Group> groupNavToolBarData) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mGroupNavToolBarContentLayout.setLayoutParams(params);
        mGroupNavToolBarContentLayout.removeAllViews();
        for (IM_Group group : groupNavToolBarData) {
            TextView textView = createTextView(mActivity, group);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String groupId = String.valueOf(v.getTag());
                    mPresenter.refreshParentGroupAndChildGroup(groupId);
                    if (groupId.equals("0")) {
                        showGroupNavToolBar(null);
                    }
                }
            });
            mGroupNavToolBarContentLayout.addView(textView);
        }
    }

    /**
     * A group whose getGroups() is null shows its plain name. Any other group is shown as tab,
     * name, tab, ">" to mark a level that leads further. The tag holds getZid() for the click
     * handler, text is 16 sp, and the colour is opaque dark grey.
     */
    private TextView createTextView(Context ctx, IM_Group group) {
        TextView tv = new TextView(ctx);
        tv.setTextSize(16);
        tv.setTextColor(0xff333333);
        if (group.getGroups() == null) {
            tv.setText(group.getZm());
        } else {
            tv.setText("\t" + group.getZm() + "\t" + ">");
        }
        tv.setTag(group.getZid());
        return tv;
    }

    /**
     * The panel widths are set first so the slide-in animation on the right panel uses the split
     * layout, and the data is bound afterwards.
     */
    @Override
    public void showChildGroupListView(List list) {

        setGroupLayoutViewLayoutParam();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.from_right);
        mRightLainXiRenContentLayout.startAnimation(animation);
        setChildGroupListViewData(list);
    }

    /**
     * huihuatype 1 marks a group chat, while the friend version uses 0. For position 22
     * FLAG_ACTIVITY_REORDER_TO_FRONT is left off, so a new ChatActivity is launched instead of
     * bringing an existing one forward.
     */
    @Override
    public void showDetailChatUi(IM_Qun qun) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("huihuatype", 1);
        if (position != 22) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        intent.putExtra("im_Qun", qun);
        intent.putExtra("forwardPath", path);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }

    @Override
    public void showDetailChatUi(IM_Friend friend) {
        // Same extras as the group-chat launch, but the activity class is set through setClass
        // after the extras, with friend in place of im_Qun.
        Intent intent = new Intent();
        intent.putExtra("friend", friend);
        intent.putExtra("huihuatype", 0);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("forwardPath", path);
        intent.setClass(mActivity, ChatActivity.class);
        if (position != 22) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void notifyDataSetChangedQunZhuListView() {
        // The null check covers calls that arrive before initData has created the adapter. The
        // group-chat and friend caches and the stored names are refreshed either way.
        if (mQunzuAdapter != null) {
            mQunzuAdapter.notifyDataSetChanged();
        }
        IMQunAndDiscusCache.cache.refresh();
        IMQunAndDiscusCache.cache.resetOnline();
        IMFriendCache.cache.refresh();
        IMFriendCache.cache.resetOnline2();
        IMManager.resetQunName();
        IMManager.resetUserName();
    }

    /**
     * Left empty; data is loaded by mPresenter.start() in onResume.
     */
    @Override
    protected void lazyLoad() {

    }
}
