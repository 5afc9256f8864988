/*
 * Presenter for the payment screen. Each call forwards to the repository with a
 * DataSourceCallBack, and the callback turns the outcome into view calls. getNotifyURL sorts the
 * gateway entries by their tgsbh code into the Alipay and WeChat maps. createOrder sends the new
 * order id to the matching pay method and then closes the screen. getPay is built locally and
 * fixes the order of the options on screen.
 */
package com.dortavo.payandshare.use.pay.paydd;

import com.dortavo.payandshare.common.DataSourceCallBack;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.yxx.dd.model.Dd_order_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mvp--p
 */
public class PayDdOrderPresenter implements PayDdOrderContract.Presenter {

	private PayDdOrderContract.View mView;

	private PayDdOrderRepository mRepository;

	public PayDdOrderPresenter(PayDdOrderContract.View mView,
			PayDdOrderRepository mRepository) {
		this.mView = mView;
		this.mRepository = mRepository;
		// Registers itself with the view as soon as it is constructed.
		this.mView.setPresenter(this);
	}

	@Override
	public void start() {

	}

	@Override
	public void getNotifyURL() {
		
		mRepository.getNotifyURL(new DataSourceCallBack<List<Map<String, Object>>>() {

			@Override
			public void onSuccess(List<Map<String, Object>> result) {

				// An entry with tgsbh 4 sets the Alipay seller from app_id and becomes the view's
				// Alipay map. An entry with 5 sets the WeChat app id on the Constants singleton.
				// Other codes are ignored, and a missing or non-numeric tgsbh throws.
				for (int i = 0; i < result.size(); i++) {

					Map<String, Object> map = result.get(i);
					if (Integer.parseInt(map.get("tgsbh").toString()) == 4) {
						ZfbConstants.setSELLER(map.get("app_id").toString());
						mView.setZfbMap(map);
					} else if (Integer.parseInt(map.get("tgsbh").toString()) == 5) {
						Constants.getInstance().WX_APP_ID = map.get("app_id").toString();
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

		// The list order matters: the activity preselects the first entry, here Alipay.
		List<Map<String, Object>> listData = new ArrayList<>();

		Map<String, Object> maps = new HashMap<>();
		maps.put("icon", "zfb");
		maps.put("title", "支付宝支付");
		maps.put("info", "推荐已安装支付宝钱包的用户使用");
		listData.add(maps);

		maps = new HashMap<>();
		maps.put("icon", "wx");
		maps.put("title", "微信支付");
		maps.put("info", "推荐已安装微信客户端的用户使用");
		listData.add(maps);

		return listData;
	}

	@Override
	public void createOrder(String yhzh, List<Dd_order_item> listDdOrderItem,
			double sfje, short zffs, String memo) {

		mRepository.createOrder(yhzh, listDdOrderItem, sfje, zffs, memo, new DataSourceCallBack<String>() {

			@Override
			public void onSuccess(String orderId) {
				// Dispatch uses the same codes 4 and 5 as the screen. The view is closed whatever
				// the code, so any other code only closes it.
				if (zffs == 5) {
					mView.wxPay(orderId);
				} else if (zffs == 4) {
					mView.zfbPay(orderId);
				}
				mView.closeActivitys();
			}

			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast("生成订单失败,请重新支付");
			}
		});
	}

	@Override
	public void cancleOrder(String orderId) {
		// Both success and failure are reported to the user through the view's toast method.
		mRepository.cancelOrder(orderId, new DataSourceCallBack<Integer>() {

			@Override
			public void onSuccess(Integer result) {
				mView.showExceptionToast("取消订单成功");
			}

			@Override
			public void onFail(Exception e) {
				mView.showExceptionToast("取消订单失败");
			}
		});
	}
}
