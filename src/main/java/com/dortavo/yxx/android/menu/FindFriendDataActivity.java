/*
 * Shows the details of one search result, passed in as the Serializable extra findFriend, and lets
 * the user send a friend request from it. The row's type picks the layout: types 0 and 1 show a
 * class line with different labels and hide the extra section, and type 2 shows that section with
 * the names from getJzXs. For types 0 and 1, a class name is kept only when its xdh equals that of
 * XdcodeCache's current entry. Sending repeats the check against IMFriendCache, calls
 * IMCService.applyMakeFriend with the typed note, and refreshes the cache after a send.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.hd.v2.FindFriend;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

@SuppressLint("InflateParams")
public class FindFriendDataActivity extends BaseTopActivity {
    private FindFriend findFriend;
    private RelativeLayout layoutHz;
    private TextView tvBj;
    private TextView tvBjmc;
    private TextView tvHz;
    private TextView tvXm;
    private TextView tvXx;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_person_find);
        IMApplication.getInstance().addActivity(this);
        // initData must run first, because initView and initViewData both read findFriend. The
        // launching Intent must carry the findFriend extra.
        initData();
        initView();
        initViewData();
        // This runs after initData, so this title replaces the one set there.
        tvTitle.setText("详细资料");
    }

    private void initData() {
        findFriend = ((FindFriend) getIntent().getExtras().get("findFriend"));
        tvTitle.setText("详细信息");
    }

    private void initView() {
        tvXm = ((TextView) findViewById(R.id.tv_info_person_find_name));
        tvXx = ((TextView) findViewById(R.id.tv_info_person_find_xx));
        tvBj = ((TextView) findViewById(R.id.tv_info_person_find_bj_text));
        tvBjmc = ((TextView) findViewById(R.id.tv_info_person_find_bj));

        layoutHz = ((RelativeLayout) this.findViewById(R.id.layout_info_person_find_hz));
        // A type other than 0, 1 or 2 leaves the label and the section as the layout defines them,
        // and tvHz stays unset.
        if (findFriend.getType() == 0) {
            tvBjmc.setText("担任班级：");
            this.layoutHz.setVisibility(View.GONE);
        } else if (findFriend.getType() == 1) {
            tvBjmc.setText("所在班级：");
            this.layoutHz.setVisibility(View.GONE);
        } else if (findFriend.getType() == 2) {
            layoutHz.setVisibility(View.VISIBLE);
            // tvHz is looked up only for type 2, which is the only branch of initViewData that
            // writes to it.
            tvHz = ((TextView) findViewById(R.id.tv_info_person_find_hz));
        }


    }

    private void initViewData() {
        tvXm.setText(findFriend.getXm());
        tvXx.setText(findFriend.getXx());

        if (findFriend.getType() == 0) {
            List<TTeachBjSet> bjSets = findFriend.getJsBj();
            // A null list returns early and leaves the class text as the layout defines it.
            if (bjSets == null) {
                return;
            } else {
                String bjmc = "";
                for (TTeachBjSet bj : bjSets) {
                    // With no current entry in XdcodeCache the loop stops at once, and the text is
                    // set to an empty string.
                    if (XdcodeCache.cache.getCurrentXd() == null) {
                        break;
                    }
                    short currentXd = XdcodeCache.cache.getCurrentXd().getXdh();
                    if (bj.getXdh() == currentXd) {
                        // Every match is appended with a trailing separator: classes A and B at
                        // the current xdh and C at another give A、B、.
                        bjmc += bj.getMc() + "、";
                    }
                }

                tvBj.setText(bjmc);
            }
        } else if (findFriend.getType() == 1) {
            List<Tksbj> bjSets = findFriend.getXsBj();
            if (bjSets == null) {
                return;
            } else {
                String bjmc = "";
                for (Tksbj bj : bjSets) {
                    if (XdcodeCache.cache.getCurrentXd() == null) {
                        break;
                    }
                    short currentXd = XdcodeCache.cache.getCurrentXd().getXdh();
                    if (bj.getXdh() == currentXd) {
                        // Each match overwrites bjmc, so only the last matching class name is
                        // shown.
                        bjmc = bj.getMc();
                    }
                }
                tvBj.setText(bjmc);
            }
        } else if (findFriend.getType() == 2) {
            List<Friend_xs> jzXs = findFriend.getJzXs();
            if (jzXs != null) {
                String xs = "";
                for (Friend_xs friend_xs : jzXs) {
                    // No xdh filter here: every name in the list is joined, each followed by the
                    // separator.
                    xs += friend_xs.getXm() + "、";
                }
                tvHz.setText(xs);
            }
        }
    }

    public void btn_back(View v) {
        finish();
    }

    /**
     * 发送申请
     */
    public void btn_back_send(View v) {
        View convertView = LayoutInflater.from(FindFriendDataActivity.this).inflate(R.layout.hudong_add_new_friend_dialog, null);
        final EditText etBz = (EditText) convertView.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
        // The id is fixed when the dialog opens; the note is read only when OK is pressed.
        final String newFriendId = findFriend.getId();
        new AlertDialog.Builder(FindFriendDataActivity.this).setTitle("发送请求").setView(convertView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ProgressExecutor<Short> findFriend = new ProgressExecutor<Short>(FindFriendDataActivity.this, R.drawable.progress_bar_loading) {
                            @Override
                            public Short execute() throws Exception {
                                IMCService service = ClientFactory.createService(IMCService.class);
                                String bz = etBz.getText().toString();
                                short re = 0;
                                // Sends only if the id is still absent from the friend cache.
                                // execute returns 1 after sending and 0 otherwise, and doResult
                                // picks its toast from that code.
                                if (IMFriendCache.cache.getFriend(newFriendId) == null) {
                                    service.applyMakeFriend(newFriendId, bz);
                                    re = 1;
                                }
                                return re;
                            }

                            public void doResult(Short t) {
                                if (t == 1) {
                                    // The cache is refreshed only after a request was sent.
                                    IMFriendCache.cache.refresh();
                                    DialogUtils.showShortToast(FindFriendDataActivity.this, "成功加为好友");
                                } else {
                                    DialogUtils.showShortToast(FindFriendDataActivity.this, "已经是好友，无需重复申请");
                                }

                            }
                        };
                        findFriend.start();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
