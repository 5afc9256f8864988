/*
 * Checks paying a package again through PayDyOrderActivity. The test first creates an order
 * through OrderService and opens the screen with that order id. On pay, the screen cancels that
 * order, then makes and pays a new one, and finishes with the unpaid toast. Opening again with the
 * same, now cancelled, id makes the cancel fail, so the screen stays open.
 */
package com.dortavo.payandshare.use.pay.paydy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;

import eb.client.ClientFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;

/** A caller opens PayDyOrderActivity to pay a package again: the earlier order is cancelled, a new one made and paid. */
public class PayDyOrderTest extends AppTestBase {

	/**
	 * The package and the earlier order id travel in PayListViewSelected under "tc", which the
	 * screen reads back.
	 */
	private PayDyOrderActivity open(Dy_tc tc, String earlierOrderId) {
		PayListViewSelected sel = new PayListViewSelected();
		sel.setDytc(tc);
		sel.setOrderId(earlierOrderId);
		Intent it = new Intent().putExtra("money", "15.5").putExtra("tc", sel).putExtra("mc", tc.getMc())
				.putExtra("ms", tc.getMs());
		// Resetting the seller first lets the wait below tell when this launch has loaded the
		// provider settings.
		ZfbConstants.setSELLER("seller@mail.example");
		PayDyOrderActivity pay = host.launch(PayDyOrderActivity.class, it);
		host.pump(10000, () -> "seller@pay.example".equals(ZfbConstants.getSELLER()));
		return pay;
	}

	@Test
	public void cancelsTheEarlierOrderThenPaysANewOneUnpaid() throws Exception {
		signIn("s001", "123456");
		Dy_tc tc = new Dy_tc();
		tc.setId("tc2");
		tc.setMc("数学专项练习");
		tc.setMs("三年级数学专项练习");
		OrderService orders = ClientFactory.createService(OrderService.class);
		String earlier = orders.createOrder(tc, "s001", (short) 4, "");

		PayDyOrderActivity pay = open(tc, earlier);
		assertTrue(AppHost.describe(pay).contains("￥15.5元"));
		AppHost.click(pay, R.id.btn_pay_order);
		host.pump(10000, () -> pay.isFinishing() && "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// showedToast searches the whole toast history, because the cancel toast has already been
		// replaced by the unpaid one.
		assertTrue(ShadowToast.showedToast("取消订单成功"));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertEquals(0, orders.cancelOrder(earlier)); // cancelled on the server already

		// the same, now cancelled, order again: the cancel fails, no new order, the screen stays
		PayDyOrderActivity again = open(tc, earlier);
		AppHost.click(again, R.id.btn_pay_order);
		host.pump(10000, () -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消订单失败", ShadowToast.getTextOfLatestToast());
		// A failed cancel stops the flow before any new order, so the screen does not finish.
		assertFalse(again.isFinishing());
	}
}
