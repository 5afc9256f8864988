/*
 * Contract between the order payment screen and its presenter. The presenter reports results
 * through the view's callbacks instead of return values; getPay is the one method that answers
 * synchronously.
 */
package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.payandshare.common.BasePresenter;
import com.dortavo.payandshare.common.BaseView;
import com.dortavo.yxx.dd.model.Dd_order_item;

import java.util.List;
import java.util.Map;

/**
 * pay_make_order_main_module 的 MVP 契约
 */
public class PayDdOrderContract {

	public interface Presenter extends BasePresenter {

		List<Map<String, Object>> getPay();

		void getNotifyURL();
		
		/**
		 * zffs is the payment code: 4 for Alipay and 5 for WeChat, as the presenter dispatches
		 * them.
		 */
		void createOrder(String yhzh, List<Dd_order_item> listDdOrderItem, double sfje, short zffs, String memo);
		
		void cancleOrder(String orderId);

	}

	public interface View extends BaseView<Presenter> {

		void showExceptionToast(String msg);

		void zfbPay(String orderId);
		
		void wxPay(String orderId);

		void setZfbMap(Map<String, Object> zfbMap);
		
		void setWxMap(Map<String, Object> wxMap);

		void closeActivitys();
	}
}
