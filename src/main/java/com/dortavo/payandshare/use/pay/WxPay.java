/*
 * Starts a WeChat Pay request for one order. The constructor keeps the activity, its application
 * context, the server-supplied provider map and the order id; BookingWxZf registers the app id,
 * fills a PayReq from the map and sends it, toasting the outcome. sign computes a signature only
 * when the map carries none.
 */
package com.dortavo.payandshare.use.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dortavo.payandshare.share.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * 微信支付：由服务端的支付提供者信息（app_id、partnerid/mch_id、prepayid、sign 或 key）为订单组一个
 * PayReq 交给微信；没有 prepayid 时以订单号为预支付号，没有 sign 但有 key 时按微信 APP 支付规则做 MD5 签名。
 * 未装微信或发送失败时提示用户。
 */
public class WxPay {

	private final Activity activity;
	private final Context appContext;
	private final Map<String, Object> providerMap;
	private final String orderId;

	public WxPay(Activity activity, Map<String, Object> providerMap, String orderId) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.providerMap = providerMap;
		this.orderId = orderId;
	}

	/**
	 * Missing keys and null values both read as an empty string.
	 */
	private String get(String key) {
		Object v = providerMap.get(key);
		return v == null ? "" : v.toString();
	}

	public void BookingWxZf() {
		// A non-null app_id in the map wins over the shared Constants value.
		String appId = providerMap.get("app_id") != null ? get("app_id") : Constants.getInstance().WX_APP_ID;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		// Registers the app id with the SDK before any request goes through this api.
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(appContext, "未安装微信客户端，无法使用微信支付", Toast.LENGTH_LONG).show();
			return;
		}
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = providerMap.get("partnerid") != null ? get("partnerid") : get("mch_id");
		req.prepayId = providerMap.get("prepayid") != null ? get("prepayid") : orderId;
		// 32 hex characters: a random UUID with its four dashes removed.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Unix time in seconds, as a string.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// A server sign is used as is; otherwise one is computed from the fields set above, so
		// this line must stay after them.
		req.sign = providerMap.get("sign") != null ? get("sign") : sign(req, get("key"));
		req.extData = orderId;
		// sendReq only reports whether the request was handed to WeChat, not whether payment
		// succeeded.
		boolean sent = api.sendReq(req);
		Toast.makeText(appContext, sent ? "正在打开微信支付" : "微信支付请求发送失败", Toast.LENGTH_LONG).show();
	}

	/** 参数按字母序拼接，末尾加 &key=，MD5 后转大写 */
	private static String sign(PayReq r, String key) {
		// Fields are concatenated in alphabetical key order, with the key appended last.
		String s = "appid=" + r.appId + "&noncestr=" + r.nonceStr + "&package=" + r.packageValue
				+ "&partnerid=" + r.partnerId + "&prepayid=" + r.prepayId + "&timestamp=" + r.timeStamp + "&key=" + key;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits before
			// upper-casing.
			return String.format("%032x", new BigInteger(1, md5)).toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}
}
