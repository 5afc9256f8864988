/*
 * Drives the course-item payment screen end to end. The test signs in, launches PayDdOrderActivity
 * with a selected-items extra and waits for the payment provider settings to arrive. It then taps
 * pay and waits for the screen to finish with a toast. Alipay and WeChat are tried in turn. A
 * second test sets PayTask.testPaid so the payment reports success, then checks that the broadcast
 * carries an order id the server can still cancel. ZfbConstants and Constants hold process-wide
 * values, so each open resets them before launching.
 */
package com.dortavo.payandshare.use.pay.paydd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.dortavo.payandshare.R;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.share.Constants;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dy.service.OrderService;

import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;

/** A caller opens PayDdOrderActivity for course items; the order is made on the server and paid. */
public class PayDdOrderTest extends AppTestBase {

	/**
	 * Builds the launch intent: one item priced 30.0 wrapped in PayListViewSelected under "tc",
	 * with the matching "money" string the screen shows as its total.
	 */
	private static Intent caller() {
		List<Dd_order_item> items = new ArrayList<>();
		Dd_order_item item = new Dd_order_item();
		item.setTcid("tc1");
		item.setJg(30.0);
		items.add(item);
		PayListViewSelected tc = new PayListViewSelected();
		tc.setOrderItems(items);
		return new Intent().putExtra("money", "30.0").putExtra("tc", tc)
				.putExtra("mc", "三年级同步课程套餐").putExtra("ms", "语文、数学、英语同步辅导一学期");
	}

	private PayDdOrderActivity open() {
		// the provider answer sets these; clear them to see it arrive
		ZfbConstants.setSELLER("seller@mail.example");
		Constants.getInstance().WX_APP_ID = null;
		PayDdOrderActivity pay = host.launch(PayDdOrderActivity.class, caller());
		// The wait ends only once both values equal what the server answers. Without the reset
		// above, a value left by an earlier open would end the wait at once, before this launch
		// has loaded anything.
		host.pump(10000, () -> "seller@pay.example".equals(ZfbConstants.getSELLER())
				&& "wx00000000000000".equals(Constants.getInstance().WX_APP_ID));
		return pay;
	}

	private void payAndAwait(PayDdOrderActivity pay, String toast) {
		AppHost.click(pay, R.id.btn_pay_order);
		// Waits for both the finish and the exact toast, so neither one alone ends the wait.
		host.pump(10000, () -> pay.isFinishing() && toast.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppHost.describe(pay), pay.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paysCourseItemsByAlipayAndWeChatAndShowsTheUnpaidAnswer() {
		signIn("s001", "123456");
		PayDdOrderActivity pay = open();
		String shown = AppHost.describe(pay);
		assertTrue(shown, shown.contains("￥30.0元") && shown.contains("支付宝支付") && shown.contains("微信支付"));
		payAndAwait(pay, "支付已取消");

		PayDdOrderActivity wx = open();
		ListView ways = wx.findViewById(R.id.lv_pay_way);
		// Selecting row 1 of the pay-way list switches to WeChat, which the toast checked next
		// confirms.
		ways.performItemClick(null, 1, 1);
		payAndAwait(wx, "未安装微信客户端，无法使用微信支付");
	}

	@Test
	public void alipaySetToPaidAnnouncesTheServersOrder() throws Exception {
		signIn("s001", "123456");
		final String[] paid = new String[1];
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				paid[0] = intent.getStringExtra("orderId");
			}
		}, new IntentFilter(PayDdOrderActivity.PAY_ACTION));
		// testPaid is a static switch on PayTask, so the finally clears it even when the payment
		// fails and later tests see the unpaid answer again.
		PayTask.testPaid = true;
		try {
			payAndAwait(open(), "支付成功");
		} finally {
			PayTask.testPaid = false;
		}
		// The broadcast is polled on its own because it can arrive after the toast that ended the
		// payment wait.
		host.pump(2000, () -> paid[0] != null);
		// an open order of s001 on the server (no payment notice reaches the stand-in server)
		assertEquals(1, ClientFactory.createService(OrderService.class).cancelOrder(paid[0]));
	}
}
