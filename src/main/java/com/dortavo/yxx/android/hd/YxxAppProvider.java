/*
 * Picks the Intent to open for a non-system push message by its ty value. The superclass call runs
 * first, but its result is discarded. Only ty 21 with a zy_type parameter returns an Intent, and
 * every other path returns null.
 */
package com.dortavo.yxx.android.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortavo.yunpt.pub.AppProvider;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.client.LoginUser;

public class YxxAppProvider extends AppProvider {
    @Override
    public Intent getPushNoSysAction(Activity act, YXXPushMessage msg, Bundle args) {
        super.getPushNoSysAction(act, msg, args);
        Intent nextIntent = null;
        // 资源上传失败提示
        if (msg.getTy() == 11) {
        }
        // 提升
        else if (msg.getTy() == 21) {
            String zy_type = msg.getParam("zy_type");
            nextIntent = new Intent();
            // A missing zy_type shows a toast and resets the Intent to null.
            if (zy_type == null) {
                DialogUtils.showShortToast(act, "没有相关提升任务");
                nextIntent = null;
            } else if (zy_type.equals("zywk")) {
            } else if (zy_type.equals("zysj")) {
            }
        }
        else if (msg.getTy() == 16) {
        }
        else if (msg.getTy() == 12) {
            if (!LoginUser.isParent() && !LoginUser.isStudent() && LoginUser.isTeacher()) {
            }
        }
        else if (msg.getTy() != 15 && msg.getTy() != 14 && msg.getTy() != 3 && msg.isZy()) {
        }
        return nextIntent;
    }
}
