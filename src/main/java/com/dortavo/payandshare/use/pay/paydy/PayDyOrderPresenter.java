/*
 * Sits between PayDyOrderActivity and PayDyOrderRepository and turns repository callbacks into
 * view calls. getNotifyURL sorts the provider rows into zfb and wx settings. createOrder starts
 * the chosen payment and closes the screen, and cancleOrder reports back so the view can create
 * the replacement order. getPay is built locally and returns a fixed pay-way list.
 */
package com.dortavo.payandshare.use.pay.paydy;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDyOrderPresenter implements PayDyOrderContract.Presenter{

    private PayDyOrderContract.View mView;
    private PayDyOrderRepository mRepository;

    public PayDyOrderPresenter(PayDyOrderContract.View mView,PayDyOrderRepository mRepository){
        this.mView = mView;
        this.mRepository=mRepository;
        // Registers itself with the view inside the constructor, so the view receives it without
        // any separate call.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getNotifyURL() {
        mRepository.getNotifyURL(new DataSourceCallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> result) {
                /**
                 * 获得微信和支付宝的支付信息
                 */
                for (int i = 0; i < result.size(); i++) {
                    Map<String, Object> map = result.get(i);
                    // Rows are matched by tgsbh: 4 sets the zfb seller and map, and 5 sets the wx
                    // app id and map. Other values are skipped, and a row without tgsbh or app_id
                    // throws NullPointerException here.
                    if (Integer.parseInt(map.get("tgsbh").toString()) == 4) {
                        ZfbConstants.setSELLER(map.get("app_id").toString());
                        mView.setZfbMap(map);
                    } else if (Integer.parseInt(map.get("tgsbh").toString()) == 5) {
                        Constants.getInstance().setWX_APP_ID(map.get("app_id").toString());
                        mView.setWxMap(map);

                    }

                }
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast("支付有异常");
            }
        });
    }

    @Override
    public List<Map<String, Object>> getPay() {

        // Order matters here, because the activity selects index 0 by default, which makes zfb the
        // initial choice. The icon values are what the activity compares against.
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("icon", "zfb");
        maps.put("title", "支付宝支付");
        maps.put("info", "推荐已安装支付宝钱包的用户使用");
        listData.add(maps);
        Map<String, Object> maps1 = new HashMap<String, Object>();
        maps1.put("icon", "wx");
        maps1.put("title", "微信支付");
        maps1.put("info", "推荐已安装微信客户端的用户使用");
        listData.add(maps1);
        return listData;
    }

    @Override
    public void createOrder(Dy_tc tc, String ksh, short zffs, String memo) {
        mRepository.createOrder(tc, ksh, zffs, memo, new DataSourceCallBack<String>() {
            @Override
            public void onSuccess(String orderId) {
                // zffs chooses the payment: 5 starts wx, 4 starts zfb, and any other code starts
                // neither. closeActivitys runs in every case once the order succeeds.
                if (zffs == 5) {
                    mView.wxPay(orderId);
                }else if(zffs ==4){
                    mView.zfbPay(orderId);
                }

                mView.closeActivitys();


            }

            @Override
            public void onFail(Exception e) {
                //如果没有创建产生对应的订单，则支付提交失败
                mView.showExceptionToast("生成订单失败,请重新支付");
            }
        });
    }

    @Override
    public void cancleOrder(String orderId) {
        mRepository.cancelOrder(orderId, new DataSourceCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // Shows the toast and then passes the count to the view, which creates the
                // replacement order.
                mView.showExceptionToast("取消订单成功");
                mView.getCancelResult(result);
            }

            @Override
            public void onFail(Exception e) {
                mView.showExceptionToast("取消订单失败");
            }
        });
    }
}
