/*
 * Pairs the view and presenter interfaces for the dy pay-order screen. The presenter runs the
 * provider and order calls and answers through the view's methods, for example zfbPay or wxPay
 * with a new order id, or getCancelResult after a cancel.
 */
package com.dortavo.payandshare.use.pay.paydy;

import com.dortavo.payandshare.common.BasePresenter;
import com.dortavo.payandshare.common.BaseView;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.List;
import java.util.Map;

public class PayDyOrderContract {

    public interface View extends BaseView<Presenter> {
        public void showExceptionToast(String msg);

        public void getCancelResult(int result);

        void zfbPay(String orderId);

        void wxPay(String orderId);

        void setZfbMap(Map<String, Object> zfbMap);

        void setWxMap(Map<String, Object> wxMap);

        void closeActivitys();
    }

    public interface Presenter extends BasePresenter {
        void getNotifyURL();

        List<Map<String, Object>> getPay();

        void createOrder(Dy_tc tc, String ksh, short zffs, String memo);

        void cancleOrder(String orderId);
    }

}
