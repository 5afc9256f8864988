/*
 * Extends the v2 tab fragment with role-dependent top-bar behaviour. Tapping the title button
 * opens SettingActivity, and for parent logins the user name shows the default child name followed
 * by "家长". Each menu builder calls super first and then appends its items, so these entries come
 * after the parent class's entries. Menu clicks go to the parent handler first and then to
 * MainActivity's static handler.
 */
package com.dortavo.yxx.android.hd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.setting.SettingActivity;
import com.dortavo.yxx.android.utils.SavePath;

import eb.client.LoginUser;

import java.util.List;

public class HdTabFrament extends com.dortavo.yxx.android.hd.v2.HdTabFrament {
    /**
     * button 事件监听器
     *
     * @param btnTx
     */
    @Override
    public void initTxTitle(Button btnTx) {
        // The listener is attached before the activity check, so it is set even when the method
        // returns early below.
        btnTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        // A detached fragment has no context for reading the saved child name, so the label update
        // is skipped.
        if (getActivity() == null || getActivity().getBaseContext() == null) {
            return;
        }
        if (LoginUser.isParent()) {
            String childName = SavePath
                    .getDefaultChildName(getActivity());
            userName.setText(childName + "家长");
        }

    }

    /**
     * 顶部title 菜单项监听
     *
     * @param menubean
     */
    @Override
    public void menuSettingListener(TitleMenuBean menubean, Activity ac,
                                       SharedPreferences spZYEece) {
        // The parent handler runs before MainActivity's, so both see every click in that order.
        super.menuSettingListener(menubean, ac, spZYEece);
        MainActivity.menuSettingListener(menubean, ac, spZYEece);

    }

    /**
     * 添加顶部头像旁title menu按钮内容
     *
     * @param datas
     */
    @Override
    public void addTopTitleMenu(List<TitleMenuBean> datas) {
        super.addTopTitleMenu(datas);
        // XGMM is added for every role. Parent is checked before teacher, so a login that is both
        // gets only QHHZ, and other roles get no second item.
        datas.add(TitleMenuBean.setBean(R.drawable.icon_warning, MainActivity.XGMM));
        if (LoginUser.isParent()) {
            datas.add(TitleMenuBean.setBean(R.drawable.chat_qunzu, MainActivity.QHHZ));
        } else if (LoginUser.isTeacher()) {
            datas.add(TitleMenuBean.setBean(R.drawable.chat_qunzu, MainActivity.QHNJ));
        }
    }

    /**
     * 添加“待处理项”右侧标志按钮的 标志menu样式
     *
     * @param datas
     */
    @Override
    public void addBottomTitleMenu(List<TitleMenuBean> datas) {
        super.addBottomTitleMenu(datas);
        // Appends a single JHY entry after the parent class's bottom menu items.
        datas.add(TitleMenuBean.setBean(R.drawable.chat_person, MainActivity.JHY));
    }

}
