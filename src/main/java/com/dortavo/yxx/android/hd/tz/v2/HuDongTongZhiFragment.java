/*
 * Shows notification groups in a pull-to-refresh list and opens a group's child screen when a row
 * is tapped. onResume creates the presenter once from the injected repository, starts it,
 * registers it as an IM message handler and loads data; onDestroy unregisters it. Each data
 * delivery builds a fresh group adapter, and a pull gesture reloads through the presenter, which
 * ends the spinner with setRefreshView. The presenter must also implement MsgReceiveHandler,
 * because it is cast to that type when registering.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.yxx.android.hd.v2.ReceiveFragment;
import com.dortavo.yxx.android.injection.Injection;

import eb.android.DialogUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class HuDongTongZhiFragment extends ReceiveFragment implements HuDongTongZhiContract.View {

    private PullToRefreshListView mListView;
    private View mFragmentView;
    /**
     * Set to true in onResume and false in onStop. isWindowVisible does not read it.
     */
    private boolean mWindowVisble;
    private HuDongTongZhiContract.Presenter mPresenter;

    /**
     * Replaced on every setTongZhiData. Item clicks read their group from whichever instance is
     * current.
     */
    private HuDongTongZhiGroupAdapter groupAdapter;

    public HuDongTongZhiFragment() {
        // Required empty public constructor
    }

    public static HuDongTongZhiFragment newInstance(int param1) {
        HuDongTongZhiFragment f =  new HuDongTongZhiFragment();
        return f;
    }



    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Mirrors visibility into the flag inherited from ReceiveFragment, which isWindowVisible
        // reports through isFragmentVisble.
        mFragmentVisible=true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        mFragmentVisible=false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("push","HuDongTongZhiFragment:onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("push","HuDongTongZhiFragment:onDeAttach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated and wired only once. Later calls detach the cached view from
        // its old parent first, because Android throws if a view that already has a parent is
        // added to another.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.hd_main_tz, container, false);

            initView();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) mFragmentView.getParent();
            if (null != parent) {
                parent.removeView(mFragmentView);
            }
        }

        return mFragmentView;

    }

    private void initView() {
        mListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_main_tz);
        groupAdapter = new HuDongTongZhiGroupAdapter(getActivity(), null);
        mListView.onRefreshComplete();
    }

    private void initListener() {

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull gesture reloads through the presenter; the refresh indicator stays until
                // setRefreshView is called.
                mPresenter.loadTongZhiData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is shifted down by one, so list position 1 maps to group
                // index 0. This assumes a single row ahead of the groups.
                GroupBean bean = groupAdapter.getvGroups().get(
                        position - 1);
                if (bean == null) {
                    DialogUtils.showShortToast(getActivity(), "找不到该类型的通知");
                } else {
                    // The unread count is cleared and the list redrawn before the child screen
                    // opens. The intent carries the group itself and its total count.
                    bean.setNoReadNums(0);
                    groupAdapter.notifyData();
                    Intent intent = new Intent(getActivity(),HuDongTongZhiChildActivity.class);
                    intent.putExtra("groupbean",bean);
                    intent.putExtra("allNums",bean.getNums());
                    startActivity(intent);
                }


            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // A presenter handed in through setPresenter is kept; otherwise one is built here with
        // this fragment as its view.
        if(mPresenter == null)
        {
            mPresenter = new HuDongTongZhiPresenter(this, Injection.provideHuDongTongZhiRepository(getActivity().getApplicationContext()));
        }
        mPresenter.start();
        mWindowVisble = true;
        //注册消息回调
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);

        //加载通知数据
        mPresenter.loadTongZhiData();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWindowVisble = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销消息回调
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
    }

    @Override
    public void setPresenter(HuDongTongZhiContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void setTongZhiData(List<GroupBean> list) {
        // A new adapter is built and attached on each delivery instead of updating the old one.
        groupAdapter = new HuDongTongZhiGroupAdapter(getActivity(), list);
        mListView.setAdapter(groupAdapter);
    }

    @Override
    public void setRefreshView(boolean isRefresh) {
        // Ends the pull-to-refresh indicator whatever the isRefresh argument says.
        mListView.onRefreshComplete();
    }

    @Override
    public void showExceptionToast(Exception e) {
        // The toast text is the fixed prefix followed by the exception's toString.
        DialogUtils.showShortToast(getActivity(),"出现异常情况："+e);
    }

    @Override
    public boolean isWindowVisible() {
        // Returns the inherited fragment visibility flag that onVisible and onInvisible keep up to
        // date.
        return super.isFragmentVisble();
    }
}
