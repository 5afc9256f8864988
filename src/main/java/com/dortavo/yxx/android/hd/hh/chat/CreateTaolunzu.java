/*
 * Runs a screen for picking friends, used in three modes chosen by the intent's "type" extra:
 * "cjq" creates a group, "yqr" invites the picks into an existing qun or discussion, and "ftz"
 * returns the picks to the caller. Friend groups come from IMFriendCache and fill a group list, a
 * per-group child list and a search list. All three lists read one set of ListViewSelected flags
 * held in `selected`. Each pick is recorded twice, as a name label in the static
 * llTextViewContainer and as an entry in the static friendList, and the static helpers keep the
 * two in step. onCreate's order matters: views first, then data and adapters, then the mode setup,
 * then the listeners.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.CreateTaolunzuDialog.ListenerInterface;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建讨论组
 */
public class CreateTaolunzu extends BaseTopActivity {

    /**
     * Shown in place of the group panel while the search box holds text; its adapter is rebuilt on
     * every edit.
     */
    private ListView lvSearchContent;
    private EditText etSearch;
    private Button btnAllChoose;
    private Button btnAllClear;
    private View content;
    private View menu;
    private LinearLayout llContentMenu;
    private ListView lvGroupTaoLunZu;
    private ListView lvChildTaoLunZu;
    /**
     * Static so the static label helpers can reach it; each new instance overwrites it in initView
     * and onDestroy clears it. Every child is a TextView tagged with a friend's name (getXm), and
     * those tags are how duplicates and removals are found.
     */
    private static LinearLayout llTextViewContainer;
    private CreateTaolunzuGroupAdapter groupadapter;
    private CreateTaolunzuChildAdapter childAdapter;
    private CreateTaolunzuSearchAdapter searchAdapter;
    /**
     * Shared with the group adapter; the group click handler re-applies it to put the menu back at
     * half the screen width.
     */
    private LinearLayout.LayoutParams menuParams;// 菜单内容栏的宽度
    private int screenWidth;// 屏幕的宽度
    private TranslateAnimation translate;
    private boolean isMenuVisible = false;
    /**
     * Keyed by group zid. Each list runs parallel, by index, to that group's listFriend(), and the
     * click, select-all and clear-all handlers depend on that index match.
     */
    private Map<String, List<ListViewSelected>> selected;// 压缩了所有二级listview的分组选中状态
    /**
     * Holds only the key "search". Its list holds the same ListViewSelected objects found in
     * `selected`, so a flag changed in either view is seen by both.
     */
    private Map<String, List<ListViewSelected>> searchSelected;// 搜索框中的所有内容
    private List<IM_Group> listGroup;// 要求：这里存放的都是好友分组，不是分组的上级
    /**
     * The group whose friends the child list currently shows; it starts as the first entry of
     * listGroup.
     */
    private IM_Group group;
    private Button btnSearchClear;
    /**
     * The chosen friends, kept in step with the labels. It is replaced in initData for every mode,
     * so picks from an earlier instance are not carried over.
     */
    private static List<IM_Friend> friendList;
    /**
     * Set only in "yqr" mode, and read by inviteJoinQun.
     */
    private IM_Qun qun;
    /**
     * Copied by createQz into the new IM_Qun through setMc.
     */
    protected String mc;
    /**
     * Copied by createQz into the new IM_Qun through setJrfs.
     */
    protected short qunJrfs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chuangjian_taolunzhu);
        // Must exist before initValues, which fills it through initChildAdapter and hands it to
        // the child adapter.
        selected = new HashMap<String, List<ListViewSelected>>();
        // Has to run before initValues, because initValues sets adapters on the list views found
        // here.
        initView();
        initValues();
        // finish() in initValues only schedules closing, so this step and initListener still run
        // when there are no groups.
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it belongs to this activity, so a newer instance's
        // container is left in place while the destroyed activity's views are released.
        if (llTextViewContainer != null && llTextViewContainer.getContext() == this) {
            llTextViewContainer = null;
        }
    }

    private void initValues() {
        WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels. For example, 1080 px gives a translate from x 1080 to 540 and two 540
        // px panels.
        screenWidth = wManager.getDefaultDisplay().getWidth();
        // 设置translate属性
        translate = new TranslateAnimation(screenWidth, screenWidth / 2, 0, 0);
        translate.setDuration(1000);

        content = findViewById(R.id.taolunzu_content);

        menu = findViewById(R.id.taolunzu_menu);
        content.setBackgroundColor(this.getResources().getColor(R.color.gray));
        // Content and menu each take half the screen width.
        content.getLayoutParams().width = screenWidth / 2;

        menuParams = (LayoutParams) menu.getLayoutParams();
        menuParams.width = screenWidth / 2;
        menuParams.leftMargin = 0;
        menu.setLayoutParams(menuParams);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_right);
        menu.startAnimation(animation);
        // If the cache returns no groups, the user is told and the screen closes.
        List<IM_Group> vGroup = IMFriendCache.cache.sequenceValues();
        if (vGroup.size() == 0) {
            Toast.makeText(getBaseContext(), "你没有联系人，无法发起群聊", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            groupadapter = new CreateTaolunzuGroupAdapter(getApplicationContext(), menuParams, content, menu, screenWidth);
            // Keeps only groups whose getGroups() is null, which are the groups that hold friends
            // directly.
            listGroup = initGroupAdapter(vGroup);
            groupadapter.setvGroup(listGroup);
            // The first group is highlighted and shown in the child list by default.
            groupadapter.setSelectedPosition(0);
            lvGroupTaoLunZu.setAdapter(groupadapter);
            group = listGroup.get(0);
            // Fills `selected` for every kept group before any child adapter reads it.
            initChildAdapter(listGroup);
            if (group != null) {
                // The adapter gets the shared map plus the zid, so it shows the same flags that
                // the click handlers toggle.
                childAdapter = new CreateTaolunzuChildAdapter(this, selected, group.getZid());
                lvChildTaoLunZu.setAdapter(childAdapter);
            }
        }

    }

    /**
     * Returns a new list in cache order; null input gives an empty list.
     */
    private List<IM_Group> initGroupAdapter(List<IM_Group> vGroup) {
        List<IM_Group> finalGroup = new ArrayList<IM_Group>();
        if (vGroup != null) {
            for (IM_Group g : vGroup) {
                if (g.getGroups() == null) {
                    finalGroup.add(g);
                }
            }

        }
        return finalGroup;

    }

    /**
     * Puts one flag list per friend group into the shared `selected` map, replacing any earlier
     * list for the same zid. It returns that same map, or null for null input, and onCreate
     * ignores the return value.
     */
    private Map<String, List<ListViewSelected>> initChildAdapter(List<IM_Group> vGroup) {
        // 如果是好友分组，全在一级
        if (vGroup != null) {
            for (IM_Group im_Group : vGroup) {
                // A fresh list per group, so no two groups share a flag list.
                List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
                if (im_Group.getGroups() == null) {// 如果有下级，跳过

                    selected.put(im_Group.getZid(), createListSelected(im_Group, listSelected));
                }
            }
            return selected;
        }
        else {
            return null;
        }
    }

    /**
     * Builds one unselected entry per friend, in the same order as listFriend(). For example, a
     * group of 3 friends yields entries at indices 0 to 2. When the friend list is null, a new
     * empty list replaces the one passed in.
     */
    private List<ListViewSelected> createListSelected(IM_Group group, List<ListViewSelected> listSelected) {
        List<IM_Friend> vFriend = group.listFriend();
        if (vFriend == null) {
            listSelected = new ArrayList<ListViewSelected>();
        }
        else {
            for (int i = 0; i < vFriend.size(); i++) {
                ListViewSelected select = new ListViewSelected();
                IM_Friend friend = vFriend.get(i);
                select.setFriend(friend);
                select.setSelected(false);
                // Copies the friend's online state at build time; later changes are not reflected
                // here.
                if (friend.isOnline()) {
                    select.setOnline(true);
                }
                else {
                    select.setOnline(false);
                }
                listSelected.add(select);
            }
        }
        return listSelected;
    }

    private void initView() {
        lvGroupTaoLunZu = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_grouplist);
        lvChildTaoLunZu = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_childlist);
        lvSearchContent = (ListView) findViewById(R.id.lv_hudong_chuangjian_taolunzhu_search);
        llContentMenu = (LinearLayout) findViewById(R.id.ll_hudong_chuangjian_taolunzhu_container);
        llTextViewContainer = (LinearLayout) findViewById(R.id.ll_textview_container);

        btnAllChoose = (Button) findViewById(R.id.btn_hudong_cjtlz_xzqb);
        btnAllClear = (Button) findViewById(R.id.btn_hudong_cjtlz_qxqx);
        btnSearchClear = (Button) findViewById(R.id.btn_hudong_chuangjian_taolunzhu_search_clear);
        etSearch = (EditText) findViewById(R.id.et_hudong_chuangjian_taolunzhu_search);
    }

    /**
     * Precondition: the intent carries extras containing "type". Each of the three handled values
     * sets btnOk's tag, which the OK handler reads to choose a path.
     */
    private void initData() {
        btnOk.setVisibility(View.VISIBLE);
        String type = getIntent().getExtras().getString("type");
        if (type.equals("cjq")) {
            friendList = new ArrayList<IM_Friend>();
            btnOk.setText("创建");
            btnOk.setTag(1);
            tvTitle.setText("创建群组");
        }
        else if (type.equals("yqr")) {
            friendList = new ArrayList<IM_Friend>();
            // The qun to invite into; its getLx() later picks the group or discussion call.
            qun = (IM_Qun) getIntent().getExtras().get("qun");
            btnOk.setText("邀请");
            btnOk.setTag(2);
            tvTitle.setText("邀请好友");
        }
        else if (type.equals("ftz")) {
            // The given friendList is reused as the current choice. A name label is created for
            // each of these preset friends here.
            if (getIntent().getExtras().get("friendList") != null) {
                // The caller's list becomes the current choice, and a label is made for each entry
                // without passing through isCreateTextView. Every flag in `selected` still starts
                // false, so these friends show as unchecked until they are tapped.
                friendList = (List<IM_Friend>) getIntent().getExtras().get("friendList");
                for (IM_Friend f : friendList) {
                    createTextView(f.getXm(), this);
                }
            }
            else {
                friendList = new ArrayList<IM_Friend>();
            }
            btnOk.setText("完成");
            btnOk.setTag(2);
            tvTitle.setText("通知对象");
        }
    }

    private void initListener() {
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a search is active, Back clears it and restores the group panel instead of
                // leaving the screen; clearing the text also fires afterTextChanged.
                if (etSearch.getText().toString().length() > 0) {
                    etSearch.setText("");
                    btnSearchClear.setVisibility(View.GONE);
                    llContentMenu.setVisibility(View.VISIBLE);
                    lvSearchContent.setVisibility(View.GONE);
                    btnAllChoose.setVisibility(View.VISIBLE);
                    btnAllClear.setVisibility(View.VISIBLE);
                    childAdapter.notifyDataSetChanged();
                }
                else {
                    onBackPressed();
                }
            }
        });
        // 一级Listview的响应事件
        lvGroupTaoLunZu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                groupadapter.setSelectedPosition(position);
                groupadapter.setFlag(0);
                groupadapter.notifyDataSetInvalidated();
                // A new child adapter is built on each tap but given the same `selected` map, so
                // flags persist when switching groups.
                group = listGroup.get(position);
                if (group != null) {
                    childAdapter = new CreateTaolunzuChildAdapter(CreateTaolunzu.this, selected, group.getZid());
                    lvChildTaoLunZu.setAdapter(childAdapter);
                    // While isMenuVisible is false, every group tap re-applies the half-width
                    // layout and replays the slide-in animation.
                    if (!isMenuVisible) {
                        menu.setLayoutParams(menuParams);
                        content.getLayoutParams().width = screenWidth / 2;
                        Animation animation = AnimationUtils.loadAnimation(CreateTaolunzu.this, R.anim.from_right);
                        menu.startAnimation(animation);
                    }
                }
            }

        });
        // 二级Listview的响应事件
        lvChildTaoLunZu.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both group.listFriend() and the group's flag list, which
                // createListSelected built in the same order.
                IM_Friend friend = group.listFriend().get(position);
                if (selected.get(group.getZid()).get(position).isSelected()) {
                    removeTextView(friend);
                    selected.get(group.getZid()).get(position).setSelected(false);
                }
                else {
                    // isCreateTextView adds a label and a friendList entry only when no label with
                    // this name exists yet.
                    isCreateTextView(friend, getApplicationContext(), llTextViewContainer);
                    selected.get(group.getZid()).get(position).setSelected(true);
                }
                childAdapter.notifyDataSetChanged();
            }

        });
        // 搜索Listview的响应事件
        lvSearchContent.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search entries are the very objects held in `selected`, so setting the flag here
                // also changes what the child list shows.
                IM_Friend friend = searchSelected.get("search").get(position).getFriend();
                if (searchSelected.get("search").get(position).isSelected()) {
                    removeTextView(friend);
                    searchSelected.get("search").get(position).setSelected(false);
                    // When the friend belongs to the current group, entries there that hold the
                    // same IM_Friend instance are updated too; the match is by reference, not by
                    // name.
                    if (group.getZid().equals(friend.getZid())) {
                        // 同步当前分组中同一好友的选中状态
                        for (ListViewSelected item : selected.get(group.getZid())) {
                            if (item.getFriend() == friend) {
                                item.setSelected(false);
                            }
                        }
                    }
                }
                else {
                    isCreateTextView(friend, getApplicationContext(), llTextViewContainer);
                    searchSelected.get("search").get(position).setSelected(true);
                    if (group.getZid().equals(friend.getZid())) {
                        for (ListViewSelected item : selected.get(group.getZid())) {
                            if (item.getFriend() == friend) {
                                item.setSelected(true);
                            }
                        }
                    }
                }
                searchAdapter.notifyDataSetChanged();

            }

        });
        btnAllChoose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The size comes from the flag list but is used to index listFriend(), so the two
                // must have the same length.
                int size = selected.get(group.getZid()).size();
                for (int i = 0; i < size; i++) {
                    IM_Friend friend = group.listFriend().get(i);
                    selected.get(group.getZid()).get(i).setSelected(true);
                    // Friends already labelled are skipped by name. For example, with 4 friends of
                    // whom 1 is already chosen, 3 labels are added.
                    isCreateTextView(friend, CreateTaolunzu.this, llTextViewContainer);
                }
                childAdapter.notifyDataSetChanged();
            }
        });
        // 全部清空按钮的响应事件
        btnAllClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Affects only the current group. Each removeTextView call also drops every
                // friendList entry that has the same name.
                int size = selected.get(group.getZid()).size();
                for (int i = 0; i < size; i++) {
                    IM_Friend friend = group.listFriend().get(i);
                    selected.get(group.getZid()).get(i).setSelected(false);
                    removeTextView(friend);
                }
                childAdapter.notifyDataSetChanged();
            }

        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tag 1 is set for "cjq" (create dialog), tag 2 for "yqr" and "ftz" (invite, or
                // return the chosen list to the caller).
                if (Integer.parseInt(btnOk.getTag().toString()) == 1) {// 如果是1

                    // Creating a group needs at least one picked friend before the naming dialog
                    // opens.
                    if (friendList != null && friendList.size() > 0) {
                        // 创建群组流程
                        CreateTaolunzuDialog dialog = new CreateTaolunzuDialog(CreateTaolunzu.this, "创建群", new ListenerInterface() {

                            @Override
                            public void doOk() {
                            }

                            @Override
                            public void doCancle() {
                            }
                        });
                        dialog.show();

                    }
                    else {
                        DialogUtils.showLongToast(CreateTaolunzu.this, "请先选择成员再创建群组！");
                    }
                }
                else if (Integer.parseInt(btnOk.getTag().toString()) == 2) {// 如果是2

                    if (Utils.isEmpty(friendList)) {
                        Toast.makeText(CreateTaolunzu.this.getBaseContext(), "请选择好友", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The mode is read again from the intent to tell inviting apart from
                        // returning the list.
                        String type = getIntent().getExtras().getString("type");
                        if (type.equals("yqr")) {
                            inviteJoinQun();
                        }
                        else if (type.equals("ftz")) {
                            Intent data = new Intent();
                            data.putExtra("friendList", (Serializable) friendList);
                            // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to
                            // read the list from the data regardless of the code.
                            setResult(0, data);
                            finish();
                        }

                    }

                }

            }

        });
        /**
         * 输入框内容变化之后的响应事件
         */
        etSearch.addTextChangedListener(new TextWatcher() {
            CharSequence str;

            // 输入框有字符输入之前的响应实现事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the text as it was before each edit.
                str = s;
            }

            // 输入框有输入字符的响应时间
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s is the edited text. A non-empty value hides the group panel, and an empty one
                // restores it along with the select-all and clear-all buttons.
                if (s.length() > 0) {
                    btnSearchClear.setVisibility(View.VISIBLE);
                    llContentMenu.setVisibility(View.GONE);
                }
                else {
                    btnSearchClear.setVisibility(View.GONE);
                    llContentMenu.setVisibility(View.VISIBLE);
                    lvSearchContent.setVisibility(View.GONE);
                    btnAllChoose.setVisibility(View.VISIBLE);
                    btnAllClear.setVisibility(View.VISIBLE);
                    childAdapter.notifyDataSetChanged();
                }
                // Every non-empty edit runs a new search, replaces searchSelected and sets a new
                // adapter.
                if (!Utils.isEmpty(s.toString())) {
                    searchSelected = search(s.toString());
                    lvSearchContent.setVisibility(View.VISIBLE);
                    btnAllChoose.setVisibility(View.GONE);
                    btnAllClear.setVisibility(View.GONE);
                    // "search" must match the key that search() stores its results under.
                    searchAdapter = new CreateTaolunzuSearchAdapter(getBaseContext(), searchSelected, "search");
                    lvSearchContent.setAdapter(searchAdapter);
                }
            }

        });
        /**
         * 清除输入框内容的按钮的响应事件
         */
        btnSearchClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which restores the same views; the
                // steps below also hide the keyboard.
                etSearch.setText("");
                btnSearchClear.setVisibility(View.GONE);
                llContentMenu.setVisibility(View.VISIBLE);
                lvSearchContent.setVisibility(View.GONE);
                btnAllChoose.setVisibility(View.VISIBLE);
                btnAllClear.setVisibility(View.VISIBLE);
                // 绑定软键盘
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);// 绑定软键盘
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                btnSearchClear.setVisibility(View.GONE);
                childAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * 往linearlayout添加textview,并更新类属性friendList，且判断是否是重复添加
     * 
     * @param friend
     * @param context
     * @param l
     */
    public static void isCreateTextView(IM_Friend friend, Context context, LinearLayout l) {
        // Duplicates are detected by the label's tag, which is the friend's name. A second friend
        // with the same name as one already chosen gets no label and no friendList entry.
        TextView tv = (TextView) l.findViewWithTag(friend.getXm());
        if (tv == null) {
            createTextView(friend.getXm(), context);

            // friendList grows only when a label is made, which keeps the list and the labels in
            // step.
            friendList.add(friend);

        }
    }

    /**
     * 创建textview
     * 
     * @param name
     * @param context
     */
    public static void createTextView(String name, Context context) {
        // Writes to the static container, so initView must have set it first. Labels are appended
        // in the order they are picked. This method does not touch friendList; callers add to it
        // themselves when needed.
        TextView tv = new TextView(context);
        tv.setTag(name);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins and padding are in pixels, and setTextSize(16) is in scaled pixels (sp).
        params.setMargins(0, 0, 5, 0);
        tv.setLayoutParams(params);
        tv.setPadding(5, 5, 5, 5);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(context.getResources().getColor(R.color.bl));
        tv.setText(name);
        tv.setBackgroundResource(R.drawable.textview_taolunzu_mingdan_style);
        llTextViewContainer.addView(tv);
    }

    /**
     * 从linearlayout删除textview,并更新类属性friendList
     * 
     * @param friend
     */
    public static void removeTextView(IM_Friend friend) {
        // Finds the label by its name tag and removes it from the container.
        TextView tv = (TextView) llTextViewContainer.findViewWithTag(friend.getXm());
        llTextViewContainer.removeView(tv);
        // 遍历添加上去的list中的元素
        for (int i = 0; i < friendList.size(); i++) {
            String name = friendList.get(i).getXm();
            if (name.equals(friend.getXm())) {
                // After a removal, the next entry moves into index i, so i is stepped back to
                // compare it.
                friendList.remove(i);
                // After a removal, the next entry moves into index i, so i is stepped back to
                // compare it. For example, removing B from [A,B,B,C] leaves [A,C].
                i--;

            }
        }
    }

    /**
     * Builds a new IM_Qun from mc, qunJrfs and one member per chosen friend, with the friend id as
     * userid, and submits it through IMCQunService.addQun. The String returned by execute reaches
     * doResult as the new qid.
     */
    protected void createQz() {
        ProgressExecutor<String> addQun = new ProgressExecutor<String>(this, R.drawable.progress_bar_loading) {

            @Override
            public String execute() throws Exception {
                IM_Qun qun = new IM_Qun();
                qun.setMc(mc);
                qun.setJrfs(qunJrfs);
                List<IM_Qun_Member> vMember = new ArrayList<IM_Qun_Member>();
                for (IM_Friend f : friendList) {
                    IM_Qun_Member member = new IM_Qun_Member();
                    member.setUserid(f.getFriendid());
                    member.setXm(f.getXm());
                    vMember.add(member);
                }
                qun.setMember(vMember);
                return ClientFactory.createService(IMCQunService.class).addQun(qun);
            }

            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(CreateTaolunzu.this, "建群失败");
                super.doException(ex);
            }

            @Override
            public void doResult(String qid) {
                // The cache is refreshed before the lookup so that the new qid can be found. The
                // join runs only when the qun is present, and a join failure is only logged; the
                // success toast is still shown.
                IMQunAndDiscusCache.cache.refresh();
                IMManager.resetQunName();
                IM_Qun qun = IMQunAndDiscusCache.cache.get(qid);
                if (qun != null) {
                    try {
                        IMManager.joinQun(EBApplication.app, qid);
                    } catch (Exception e) {
                        Log.d("群系统消息通知", e.getMessage(), e);
                    }
                }
                DialogUtils.showShortToast(CreateTaolunzu.this, "建群成功");
                finish();
            }
        };
        // The request starts only when at least one friend is chosen.
        if (friendList != null && friendList.size() > 0) {
            addQun.start();
        }
        else {
            DialogUtils.showShortToast(this, "请选择成员");
        }
    }

    /**
     * 邀请加入群，
     */
    public void inviteJoinQun() {

        // Sends invitations for the picked friends to `qun`. By the inline comments, lx 0 means a
        // group and lx 1 a discussion group. execute returns 0 or 1 for these and null for any
        // other lx, and doResult turns that value into a toast.
        ProgressExecutor<Integer> joinQun = new ProgressExecutor<Integer>(this, R.drawable.progress_bar_loading) {

            @Override
            public Integer execute() throws Exception {
                Integer integer = null;
                Log.i("TAG", "qun.getLx()=" + qun.getLx());
                short type = qun.getLx();
                Log.i("TAG", "MyLoginUser.getUserid()=" + LoginUser.user.getUserid());
                Log.i("TAG", "qun.getQms()=" + qun.getQms());
                // The invitation text names the inviting user's id and the qun's name; only the
                // group invite sends it.
                String bz = "您的好友" + LoginUser.user.getUserid().toString() + "邀请您进入" + qun.getMc().toString();
                Log.i("TAG", "bz=" + bz);
                if (type == 0) {// 如果是群
                    String fid = "";
                    // Joins friend ids with commas and no trailing comma; for example, ids a, b
                    // and c give "a,b,c".
                    for (int i = 0; i < friendList.size(); i++) {
                        if (i == friendList.size() - 1) {
                            fid = fid + friendList.get(i).getFriendid();
                        }
                        else {
                            fid = fid + friendList.get(i).getFriendid() + ",";
                        }
                    }
                    IMManager.imAppProvider.createIMCQunService().inviteJoinQun(qun.getQid(), fid, bz);
                    integer = 0;
                }
                else if (type == 1) {// 如果是讨论组
                    String fid = "";
                    // Builds the same comma-joined id string as the group branch.
                    for (int i = 0; i < friendList.size(); i++) {
                        if (i == friendList.size() - 1) {
                            fid = fid + friendList.get(i).getFriendid();
                        }
                        else {
                            fid = fid + friendList.get(i).getFriendid() + ",";
                        }
                    }
                    IMManager.imAppProvider.createIMCQunService().inviteJoinDiscus(qun.getQid(), fid);
                    integer = 1;
                }
                return integer;
            }

            @Override
            public void doException(Exception ex) {
                super.doException(ex);
                DialogUtils.showShortToast(CreateTaolunzu.this, "邀请失败：" + ex);
            }

            @Override
            public void doResult(Integer t) {
                // equals on Integer.valueOf(0) is false for a null t, so any other lx falls
                // through to the failure toast.
                if (Integer.valueOf(0).equals(t)) {
                    IMQunAndDiscusCache.cache.refresh();
                    DialogUtils.showShortToast(CreateTaolunzu.this, "已邀请好友加入该群！");
                    finish();
                }
                else if (Integer.valueOf(1).equals(t)) {
                    IMQunAndDiscusCache.cache.refresh();
                    DialogUtils.showShortToast(CreateTaolunzu.this, "已邀请好友加入该讨论组！");
                    finish();
                }
                else {
                    DialogUtils.showShortToast(CreateTaolunzu.this, "邀请失败");
                    finish();
                }
            }

        };
        joinQun.start();
    }

    /**
     * 功能：用于类似搜索语句联想功能时，搜索匹配输入语句的功能
     * 
     * @param key
     * 
     * @return
     */
    @SuppressLint("DefaultLocale")
    public Map<String, List<ListViewSelected>> search(String key) {
        // Returns a map with the single key "search". An empty or null key returns an empty map
        // with no "search" entry.
        Map<String, List<ListViewSelected>> vResult = new HashMap<String, List<ListViewSelected>>();
        List<ListViewSelected> listSelected = new ArrayList<ListViewSelected>();
        if (key == null || "".equals(key)) {// 如果输入框为空，返回值也为空
        }
        else {
            // Both sides are lower-cased, and a friend matches when the key occurs in either the
            // friend id or the name. For example, "li" matches the name "Li Wei".
            String skey = key.toLowerCase(); // 忽略大小写差别
            for (IM_Group g : listGroup) {// 获取二级分组的名字
                // Entries are taken from `selected` itself, so the results carry the current
                // flags. A friend found in two groups is listed once for each group.
                List<ListViewSelected> listSelect = selected.get(g.getZid());
                for (int i = 0; i < listSelect.size(); i++) {
                    ListViewSelected select = listSelect.get(i);
                    if (select.getFriend().getFriendid().toLowerCase().indexOf(skey) >= 0) {

                        listSelected.add(select);
                    }
                    else if (select.getFriend().getXm().toLowerCase().indexOf(skey) >= 0) {
                        listSelected.add(select);
                    }
                    // The same list object is put again on each pass, so the map ends up holding
                    // every match.
                    vResult.put("search", listSelected);
                }
            }
        }
        return vResult;
    }
}
