/*
 * Wraps remote order-service calls for the dd order flow, and runs each one on a new background
 * thread so the caller is not blocked. Every method builds a DataSourceHandler around the caller's
 * callback, creates a fresh service proxy through ClientFactory and makes one call. It then
 * reports either the result or the exception through that handler. No state is kept between calls
 * apart from the shared instance returned by getInstance.
 */
package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.payandshare.common.DataSourceHandler;
import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dy.service.OrderService;

import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class PayDdOrderRepository {
    public static PayDdOrderRepository sInstance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PayDdOrderRepository getInstance() {
        if (sInstance == null) {
            sInstance = new PayDdOrderRepository();
        }
        return sInstance;
    }

    /**
     * Fetches the pay provider rows through the imported OrderService with the argument 2, as
     * given. Any exception is printed and then passed to the fail path.
     */
    public void getNotifyURL(final DataSourceCallBack<List<Map<String, Object>>> callBack) {
        DataSourceHandler<List<Map<String, Object>>> handler = new DataSourceHandler<List<Map<String, Object>>>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = (OrderService) ClientFactory.createService(OrderService.class);
                    List<Map<String, Object>> listProvider = orderService.getPayProvider((short) 2);
                    handler.postSuccessRunnable(listProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void createOrder(final String yhzh, final List<Dd_order_item> listDdOrderItem, final double sfje, final short zffs, final String memo, final DataSourceCallBack<String> callBack) {
        DataSourceHandler<String> handler = new DataSourceHandler<String>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Names the dd package's OrderService in full, because the imported
                    // OrderService type, used by the other two methods, is a different class.
                    com.dortavo.yxx.dd.service.OrderService orderService = (com.dortavo.yxx.dd.service.OrderService) ClientFactory.createService(com.dortavo.yxx.dd.service.OrderService.class);
                    String result = orderService.createOrder(yhzh, listDdOrderItem, sfje, zffs, memo);
                    // A null or empty order id counts as failure, and in that case the fail path
                    // gets null instead of an exception.
                    if (result == null || result.equals(""))
                        handler.postFailRunnable(null);
                    else
                        handler.postSuccessRunnable(result);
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

                    // Only a positive count from cancelOrder counts as success. Zero or a negative
                    // value goes to the fail path with null.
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
