/*
 * Runs an Alipay payment for one order. BookingZfbzf builds the order string on the calling
 * thread, runs the blocking PayTask on a new thread and posts the raw result back to the main
 * looper, where showResult maps its status to a toast and broadcasts success. field pulls one
 * value out of the result string and getPayInfo assembles and optionally signs the order
 * parameters from the provider map.
 */
package com.dortavo.payandshare.use.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dortavo.payandshare.pay.ZfbConstants;
import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * 支付宝支付：由服务端的支付提供者信息（app_id / partner / notify_url / private_key）与
 * money、mc、ms 拼出订单串，在子线程调 PayTask，结果在主线程提示给用户；支付成功时发广播
 * {@link PayDdOrderActivity#PAY_ACTION}（extra orderId、zfbResult）。支付页调用后即关闭，故用 Application 上下文。
 */
public class ZfbPay {

	private final Activity activity;
	private final Context appContext;
	private final Map<String, Object> providerMap;
	private final String orderId;

	public ZfbPay(Activity activity, Map<String, Object> providerMap, String orderId) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.providerMap = providerMap;
		this.orderId = orderId;
	}

	public void BookingZfbzf() {
		final String payInfo;
		try {
			// Building or signing the order fails before any thread starts; the user only sees a
			// toast.
			payInfo = getPayInfo();
		} catch (Exception e) {
			Toast.makeText(appContext, "支付宝订单签名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Bound to the main looper, so the toast and broadcast run on the UI thread whichever
		// thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the payment screen returns, so it runs on this worker thread
				// and never on the main thread.
				final String result = new PayTask(activity).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	private void showResult(String result) {
		String status = field(result, "resultStatus");
		String msg;
		// Only 9000 counts as success and triggers the broadcast; 8000, 6001 and 6002 get their
		// own messages, and any other status, including a missing one, falls to the generic
		// failure.
		if ("9000".equals(status)) {
			msg = "支付成功";
			Intent it = new Intent(PayDdOrderActivity.PAY_ACTION);
			it.putExtra("orderId", orderId);
			it.putExtra("zfbResult", result);
			// Sent through the application context, which outlives the pay screen.
			appContext.sendBroadcast(it);
		} else if ("8000".equals(status)) {
			msg = "支付结果确认中";
		} else if ("6001".equals(status)) {
			msg = "支付已取消";
		} else if ("6002".equals(status)) {
			msg = "网络连接出错，支付失败";
		} else {
			msg = "支付失败";
		}
		Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
	}

	/** 取 "resultStatus={9000};memo={..};result={..}" 中某一项 */
	private static String field(String result, String key) {
		if (result == null)
			return null;
		// For "resultStatus={9000};memo={}" and key resultStatus, the part yields 9000 (start 12 +
		// 2 = 14, end before the closing brace); key memo yields an empty string.
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}"))
				return part.substring(key.length() + 2, part.length() - 1);
		}
		return null;
	}

	private String get(String key) {
		Object v = providerMap.get(key);
		return v == null ? "" : v.toString();
	}

	/** 移动支付订单串；服务端给了 private_key 时附上 RSA 签名 */
	String getPayInfo() throws Exception {
		// partner wins over app_id; missing fields become empty strings inside the quotes.
		String partner = providerMap.get("partner") != null ? get("partner") : get("app_id");
		String order = "partner=\"" + partner + "\"" + "&seller_id=\"" + ZfbConstants.getSELLER() + "\""
				+ "&out_trade_no=\"" + orderId + "\"" + "&subject=\"" + get("mc") + "\""
				+ "&body=\"" + get("ms") + "\"" + "&total_fee=\"" + get("money") + "\""
				+ "&notify_url=\"" + get("notify_url") + "\"" + "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		String key = get("private_key");
		// Without private_key the order string is returned unsigned.
		if (key.length() == 0)
			return order;
		Signature signer = Signature.getInstance("SHA1WithRSA");
		// The key is read as Base64 PKCS#8; a malformed key throws, which BookingZfbzf turns into
		// the signing-failed toast.
		signer.initSign(KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
		signer.update(order.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 on one line, and URL-encoding escapes its +, / and = before it
		// is quoted into the string.
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		return order + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
	}
}
