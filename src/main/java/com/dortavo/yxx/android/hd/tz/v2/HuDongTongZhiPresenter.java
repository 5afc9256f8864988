/*
 * Drives the notification category screen by loading category groups through the repository,
 * pushing them to the view and ending the refresh indicator on both success and failure. It also
 * serves as a message handler: it marks incoming push messages for a system notification when the
 * window is hidden, then stores them locally and reloads the list.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;

import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.List;

public class HuDongTongZhiPresenter implements HuDongTongZhiContract.Presenter, MsgReceiveHandler
{

    private HuDongTongZhiRepository mHuDongTongZhiRepository;

    private HuDongTongZhiContract.View mView;

    private String mUserId;
    private String mAppId;

    private boolean mAcceptMsgFlag;

    public HuDongTongZhiPresenter(HuDongTongZhiContract.View mView,
            HuDongTongZhiRepository mHuDongTongZhiRepository)
    {
        this.mView = mView;
        this.mHuDongTongZhiRepository = mHuDongTongZhiRepository;
        // User id and app URL are read once here; loadTongZhiData retries the user id if it was
        // null at construction.
        this.mUserId = LoginUser.getUserid();
        this.mAppId = ParamProviderFactory.getParamProvider().getAppURL();
        // Registers itself so the view can call back into this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start()
    {
        loadTongZhiData();
    }

    @Override
    public void loadTongZhiData()
    {
        // If there is still no logged-in user, it ends the refresh indicator and returns
        // without loading.
        if (mUserId == null)
        {
            mUserId = LoginUser.getUserid();
            if (mUserId == null)
            {
                mView.setRefreshView(false);
                return;
            }
        }
        mHuDongTongZhiRepository.loadRemoteData(mUserId, mAppId,
                new DataSourceCallBack<List<GroupBean>>()
                {
                    @Override
                    public void onSuccess(List<GroupBean> groups)
                    {
                        mView.setTongZhiData(groups);
                        mView.setRefreshView(false);
                    }

                    @Override
                    public void onFail(Exception e)
                    {
                        mView.showExceptionToast(e);
                        mView.setRefreshView(false);
                    }
                });
    }

    @Override
    public boolean acceptMsg(List<PushMessage> msgs)
    {
        // Reset on every call, so the result reflects only this batch; an empty list returns
        // false.
        mAcceptMsgFlag = false;
        boolean isWindowsVisible = mView.isWindowVisible();
        // 对于推送来的消息，如果窗口没有位于前台，则标记为需要弹出通知
        for (PushMessage pm : msgs)
        {
            // Only push messages count toward the result and get a notify flag; other messages are
            // left untouched.
            if (pm.isPushMessage())
            {
                mAcceptMsgFlag = true;
                if (!isWindowsVisible)
                {
                    pm.setNeedNotify(true);
                } else
                {
                    pm.setNeedNotify(false);
                }
            }
        }
        return mAcceptMsgFlag;
    }

    @Override
    public void onMessageReceived(List<PushMessage> msgs)
    {
        // The insert finishes on the calling thread before the reload starts its own thread, so
        // the refreshed counts include these messages.
        mHuDongTongZhiRepository.insertReceiverData(msgs);
        loadTongZhiData();
    }

}
