/*
 * Background data source for the dy pay-order presenter, wrapping three OrderService calls: the
 * provider list, order creation and order cancel. Each method wraps the callback in a
 * DataSourceHandler, starts a new thread and creates a fresh service proxy through ClientFactory.
 * It then reports success or failure through the handler. The only state is the shared instance
 * from getInstance.
 */
package com.dortavo.payandshare.use.pay.paydy;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.payandshare.common.DataSourceHandler;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.List;
import java.util.Map;

public class PayDyOrderRepository {
    public static PayDyOrderRepository sInstance;

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static PayDyOrderRepository getInstance() {
        if (sInstance == null) {
            sInstance = new PayDyOrderRepository();
        }
        return sInstance;
    }

    public void getNotifyURL(final DataSourceCallBack<List<Map<String, Object>>> callBack) {
        DataSourceHandler<List<Map<String, Object>>> handler = new DataSourceHandler<List<Map<String, Object>>>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = (OrderService) ClientFactory.createService(OrderService.class);
                    // The argument 2 is passed as given. The returned rows are delivered
                    // unfiltered, and the presenter picks out the tgsbh 4 and 5 entries.
                    List<Map<String, Object>> listProvider = orderService.getPayProvider((short) 2);
                    handler.postSuccessRunnable(listProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void createOrder(final Dy_tc tc, final String ksh, final short zffs, final String memo, final DataSourceCallBack<String> callBack) {
        DataSourceHandler<String> handler = new DataSourceHandler<String>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = (OrderService) ClientFactory.createService(OrderService.class);
                    String result = orderService.createOrder(tc, ksh, zffs, memo);
                    // An order id that Utils.isEmpty rejects counts as failure and reaches the
                    // fail path with null instead of an exception.
                    if (!Utils.isEmpty(result))
                        handler.postSuccessRunnable(result);
                    else
                        handler.postFailRunnable(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void cancelOrder(final String orderId, final DataSourceCallBack<Integer> callBack) {
        DataSourceHandler<Integer> handler = new DataSourceHandler<Integer>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = (OrderService) ClientFactory.createService(OrderService.class);
                    int result = orderService.cancelOrder(orderId);

                    // Only a positive count means the order was cancelled. Zero or less fails with
                    // null, and a thrown exception fails with that exception.
                    if (result > 0) {
                        handler.postSuccessRunnable(result);
                    } else {
                        handler.postFailRunnable(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }
}
