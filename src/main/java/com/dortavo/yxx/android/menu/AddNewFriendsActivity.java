/*
 * Lets the user search for people by a keyword and a category choice, list those who are not yet
 * friends, and send a friend request to one of them. Tapping search reads the trimmed text and the
 * category code lx and calls FriendsService.queryFriends. It turns the three returned lists into
 * FindFriend rows and skips anyone IMFriendCache already holds. FindFriendsAdapter shows those
 * rows: tapping a name opens FindFriendDataActivity with the row as an extra, and the row's button
 * opens a dialog whose note goes to IMCService.applyMakeFriend. The soft keyboard is hidden after
 * a search that finds rows and when the screen is left by either back path.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hd.v2.FindFriend;
import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AddNewFriendsActivity extends BaseTopActivity {
    private Button btnBack;
    private Button btnOk;
    private Button btnSearch;
    private EditText etTextName;
    private InputMethodManager imm;
    private ListView lvFindFriend;
    private RadioButton rbJs;
    private RadioButton rbJz;
    private RadioButton rbOther;
    private RadioButton rbXs;
    private RadioGroup rgLx;
    private TextView tvTitle;
    /**
     * Category code passed to queryFriends: 1, 2, 4 or 7 depending on the checked radio button. It
     * starts at 2 because initView checks the rbXs button.
     */
    private short lx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMApplication.getInstance().addActivity(this);
        setContentView(R.layout.hudong_add_new_friend);
        // If the input method service lookup throws, imm stays null; the back button and
        // onBackPressed check for null before hiding the keyboard.
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (final Exception e) {

        } catch (final Error e) {

        }
        // initView must run before initListener, which attaches listeners to the views that
        // initView finds.
        initView();
        initListener();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.ib_top_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("查找好友");
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        // 8 is View.GONE, so the top OK button is hidden and takes no space.
        btnOk.setVisibility(8);
        btnSearch = (Button) findViewById(R.id.btn_add_new_friend_search);
        etTextName = (EditText) findViewById(R.id.et_add_new_friend_name);
        lvFindFriend = (ListView) findViewById(R.id.lv_find_friends);
        rgLx = (RadioGroup) findViewById(R.id.rg_add_new_friend_lx);
        rbJs = (RadioButton) findViewById(R.id.rb_add_new_friend_js);
        rbXs = (RadioButton) findViewById(R.id.rb_add_new_friend_xs);
        // setChecked runs before initListener attaches the group listener, so no callback fires
        // and lx is set by hand to match.
        rbXs.setChecked(true);
        lx = 2;
        rbJz = (RadioButton) findViewById(R.id.rb_add_new_friend_jz);
        rbOther = (RadioButton) findViewById(R.id.rb_add_new_friend_all);

    }

    /**
     * 初始化相关监听器
     */
    private void initListener() {
        //添加监听
        rgLx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps the checked button to its category code; an id that matches none of the four
            // buttons leaves lx unchanged.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbJs.getId()) {
                    lx = 1;
                } else if (checkedId == rbXs.getId()) {
                    lx = 2;
                } else if (checkedId == rbJz.getId()) {
                    lx = 4;
                } else if (checkedId == rbOther.getId()) {
                    lx = 7;
                }
            }
        });

        //返回
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    // Hides the keyboard tied to the name field's window before finishing.
                    imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
                }
                finish();
            }

        });

        //查询好友
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new executor is built on every tap but started only when the trimmed text is
                // non-empty. execute reads the field again, so it uses the text as it is when it
                // runs.
                final ProgressExecutor<Integer> findFriends = new ProgressExecutor<Integer>(AddNewFriendsActivity.this,
                        R.drawable.progress_bar_loading) {
                    // Filled by execute and read by doResult when the code is 0; it shares its
                    // name with the enclosing local variable.
                    private List<FindFriend> findFriends;

                    // Returns 0 when new people were found. When none were new, it returns 2 if
                    // any result is already in IMFriendCache and 1 otherwise. A non-null data
                    // must have at least three entries. Entries 0, 1 and 2
                    // are tagged type 0, 1 and 2, and FindFriendDataActivity branches on that
                    // type.
                    public Integer execute() throws Exception {
                        String gjc = etTextName.getText().toString().trim();

                        FriendsService service = ClientFactory.createService(FriendsService.class);
                        // Index 0 is read as Friend_js, 1 as Friend_xs and 2 as Friend_jz. The
                        // casts are unchecked, so a wrong element type fails only when an entry is
                        // read in its loop.
                        List[] data = service.queryFriends(gjc, lx);
                        findFriends = new ArrayList<FindFriend>();
                        boolean hasFriend = false;
                        if (data != null) {
                            List<Friend_js> data0 = data[0];
                            if (data0 != null) {
                                for (Friend_js js : data0) {
                                    // Anyone already in the friend cache is left out of the rows
                                    // and only sets hasFriend. For example, two matches where one
                                    // is already a friend give one row and code 0, so no
                                    // already-a-friend toast appears.
                                    if (IMFriendCache.cache.getFriend(js.getUserid()) == null) {
                                        FindFriend friend = new FindFriend();
                                        friend.setXm(js.getXm());
                                        friend.setXx(js.getXxmc());
                                        friend.setType((short) 0);
                                        friend.setId(js.getUserid());
                                        // Only the list field for this row's type is filled:
                                        // setJsBj for type 0, setXsBj for type 1, setJzXs for type
                                        // 2. FindFriendDataActivity reads the one that matches the
                                        // type.
                                        friend.setJsBj(js.getLsBj());
                                        findFriends.add(friend);
                                    } else {
                                        hasFriend = true;
                                    }
                                }
                            }
                            List<Friend_xs> data1 = data[1];
                            if (data1 != null) {
                                for (Friend_xs xs : data1) {
                                    if (IMFriendCache.cache.getFriend(xs.getUserid()) == null) {
                                        FindFriend friend = new FindFriend();
                                        friend.setXm(xs.getXm());
                                        friend.setXx(xs.getXxmc());
                                        friend.setType((short) 1);
                                        friend.setId(xs.getUserid());
                                        friend.setXsBj(xs.getLsBj());
                                        findFriends.add(friend);
                                    } else {
                                        hasFriend = true;
                                    }
                                }
                            }
                            List<Friend_jz> data2 = data[2];
                            if (data2 != null) {
                                for (Friend_jz jz : data2) {
                                    if (IMFriendCache.cache.getFriend(jz.getUserid()) == null) {
                                        FindFriend friend = new FindFriend();
                                        friend.setXm(jz.getXm());
                                        friend.setXx(jz.getXxmc());
                                        friend.setType((short) 2);
                                        friend.setId(jz.getUserid());
                                        friend.setJzXs(jz.getLsXs());
                                        findFriends.add(friend);
                                    } else {
                                        hasFriend = true;
                                    }
                                }
                            }
                        }
                        // The list is never null here. An empty list gives 2 if any result was
                        // already a friend, and 1 otherwise, including when data was null.
                        if (findFriends != null && !findFriends.isEmpty()) {
                            return 0;
                        }

                        return hasFriend ? 2 : 1;
                    }


                    public void doResult(Integer t) {
                        // Code 0 installs a new adapter over the rows and hides the keyboard.
                        // Codes 1 and 2 show a toast and clear the list by setting a null adapter.
                        if (t == 0) {
                            FindFriendsAdapter adapter = new FindFriendsAdapter(findFriends);
                            lvFindFriend.setAdapter(adapter);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
                        } else if (t == 1) {
                            DialogUtils.showShortToast(AddNewFriendsActivity.this, "没有找到符合条件的人选");
                            lvFindFriend.setAdapter(null);
                        } else if (t == 2) {
                            DialogUtils.showShortToast(AddNewFriendsActivity.this, "此人已经是您的好友");
                            lvFindFriend.setAdapter(null);
                        }
                    }
                };
                if (etTextName.getText().toString().trim().equals("")) {
                    DialogUtils.showLongToast(AddNewFriendsActivity.this, "提示：请输入关键字或者ID");
                } else {
                    findFriends.start();
                }

            }
        });
    }

    /**
     * Adapter over the rows of one search; each search that finds rows replaces it with a new
     * instance.
     */
    class FindFriendsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<FindFriend> findFriends;

        public FindFriendsAdapter(List<FindFriend> findFriends) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (findFriends != null) {
                this.findFriends = findFriends;
            } else {
                this.findFriends = new ArrayList<FindFriend>();
            }
            inflater = LayoutInflater.from(AddNewFriendsActivity.this);
        }

        @Override
        public int getCount() {
            return findFriends.size();
        }

        @Override
        public Object getItem(int arg0) {
            return findFriends.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position serves as the id, since the rows carry no numeric key here.
            return arg0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Rows are recycled. A view is inflated and its children cached in a ViewHolder only
            // when none is passed in; otherwise the holder stored in the tag is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.hudong_add_new_friend_item,
                        null);
                holder.tvXm = (TextView) view
                        .findViewById(R.id.tv_add_new_friend_item_xm);
                // Underlines the name, which is the tap target that opens the detail screen.
                holder.tvXm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tvXx = (TextView) view
                        .findViewById(R.id.tv_add_new_friend_item_xx);
                holder.btnJwhy = (Button) view.findViewById(R.id.btn_add_new_friend_item_jwhy);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FindFriend findFriend = findFriends.get(position);

            holder.tvXm.setText(findFriend.getXm());
            // Listeners are set on every bind, not only when the row is inflated, so a recycled
            // row acts on the friend at its current position.
            holder.tvXm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AddNewFriendsActivity.this, FindFriendDataActivity.class);
                    Bundle bundle = new Bundle();
                    // The row is passed as a Serializable extra under the key findFriend, which
                    // FindFriendDataActivity reads back.
                    bundle.putSerializable("findFriend", findFriend);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            holder.tvXx.setText(findFriend.getXx());
            //发送申请
            holder.btnJwhy.setOnClickListener(new OnClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onClick(View v) {

                    View convertView = LayoutInflater.from(AddNewFriendsActivity.this).inflate(R.layout.hudong_add_new_friend_dialog, null);
                    final EditText etBz = (EditText) convertView.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
                    // The id is captured when the dialog opens; the note is read from etBz only
                    // when OK runs.
                    final String newFriendId = findFriend.getId();
                    new AlertDialog.Builder(AddNewFriendsActivity.this).setTitle("发送请求").setView(convertView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // This local shadows the row captured as findFriend.
                                    // newFriendId was taken beforehand, so execute does not need
                                    // the row.
                                    ProgressExecutor<Short> findFriend = new ProgressExecutor<Short>(AddNewFriendsActivity.this, R.drawable.progress_bar_loading) {
                                        @Override
                                        public Short execute() throws Exception {
                                            IMCService service = ClientFactory.createService(IMCService.class);
                                            String bz = etBz.getText().toString();
                                            short re = 0;
                                            // The cache is checked again at send time, so someone
                                            // who became a friend after the search gets code 0 and
                                            // no request is sent.
                                            if (IMFriendCache.cache.getFriend(newFriendId) == null) {
                                                service.applyMakeFriend(newFriendId, bz);
                                                re = 1;
                                            }
                                            return re;
                                        }

                                        public void doResult(Short t) {
                                            if (t == 1) {
                                                // After a request is sent, the friend cache is
                                                // refreshed and the lookup for the new id is logged.
                                                IMFriendCache.cache.refresh();
                                                Log.i("TAG", "isFriend =" + IMFriendCache.cache.getFriend(newFriendId));
                                                DialogUtils.showShortToast(AddNewFriendsActivity.this, "已发送申请");
                                            } else {
                                                DialogUtils.showShortToast(AddNewFriendsActivity.this, "已经是好友，无需重复申请");
                                            }
                                        }
                                    };
                                    findFriend.start();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });

            return view;
        }

        /**
         * Holds the child views found once at inflation, so rebinding a recycled row skips
         * findViewById.
         */
        class ViewHolder {
            private TextView tvXm;
            private TextView tvXx;
            private Button btnJwhy;
        }
    }


    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling finishes the activity.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

}
