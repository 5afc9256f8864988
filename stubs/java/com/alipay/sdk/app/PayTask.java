// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry): only pay(String, boolean).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers like the real SDK when the user leaves the cashier without paying: resultStatus 6001.
 * A test may set {@link #testPaid} to true to get a paid answer (resultStatus 9000).
 */
public class PayTask {

	/** Test switch: true makes pay(...) answer paid. */
	public static volatile boolean testPaid = false;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call; must not run on the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (testPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
