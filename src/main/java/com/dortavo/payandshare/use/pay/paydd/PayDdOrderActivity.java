/*
 * Payment method screen. It reads the amount, name, description and order items from the intent,
 * lists the options supplied by the presenter with the first one preselected, and keeps exactly
 * one option selected. The pay button asks the presenter to create the order with code 4 or 5.
 * When that succeeds, the presenter calls zfbPay or wxPay with the order id. Those methods need
 * the gateway maps delivered by the getNotifyURL call started in onCreate. If a map has not
 * arrived yet, they ask the user to retry and fetch it again.
 */
package com.dortavo.payandshare.use.pay.paydd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.payandshare.use.pay.PayOrderAdapter;
import com.dortavo.payandshare.use.pay.WxPay;
import com.dortavo.payandshare.use.pay.ZfbPay;
import com.dortavo.yxx.dd.model.Dd_order_item;

import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @see 生成支付订单
 */
public class PayDdOrderActivity extends Activity implements PayDdOrderContract.View {

	// 首次支付成功 跳转页面标识
	public static final int FIRST_PAY = 0;

	// 非首次支付成功 跳转页面标识
	public static final int OTHER_PAY = 1;

	// 广播接收
	public static final String PAY_ACTION = "PaySuccessBroadcastReceiver";

	// 支付方式
	// 微信支付码
	private static final short WX_PAY = 5;

	// 支付宝支付码
	private static final short ZFB_PAY = 4;

	public static final int TYPE_ALL = 0;

	public static final int TYPE_SINGLE = 1;

	// 总金额
	private String totalMoney = "";

	private Button btnPay;

	private TextView tvPayMoney;

	private ListView lvPayWay;

	private List<PayListViewSelected> listSelected;

	private PayOrderAdapter adapter;

	private Button btnBack;

	private List<Dd_order_item> tc;

	// 支付名称与描述
	private String mc = "易学习";
	/**
	 * The defaults of mc and ms are overwritten in initData with the intent's "mc" and "ms"
	 * extras, and become null when those extras are missing.
	 */
	private String ms = "课程套餐";

	/**
	 * Null until the presenter's getNotifyURL callback fills it, which happens asynchronously
	 * after onCreate.
	 */
	private Map<String, Object> zfbMap;

	private Map<String, Object> wxMap;

	/**
	 * Built in a field initializer, so the presenter's constructor calls setPresenter on this
	 * before onCreate; setPresenter is empty, and this field is used directly.
	 */
	private PayDdOrderPresenter mPresenter = new PayDdOrderPresenter(this,
			PayDdOrderRepository.getInstance());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_make_order_main_module);

		// initView has to run first because initData writes into tvPayMoney and lvPayWay.
		initView();
		initData();
		
		// Starts the config fetch early so both pay maps are likely ready by the time the pay
		// button is pressed.
		mPresenter.getNotifyURL();
		initListener();
	}


	private void initView() {
		btnPay = (Button) findViewById(R.id.btn_pay_order);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		lvPayWay = (ListView) findViewById(R.id.lv_pay_way);
		btnBack = (Button) findViewById(R.id.ib_top_backs);
	}

	
	// 加载数据
	private void initData() {

		listSelected = new ArrayList<>();
		Bundle bundle = getIntent().getExtras();
		// Kept as text and parsed with Double.valueOf at pay time; for example "12.50" becomes
		// 12.5, and non-numeric text throws there.
		totalMoney = bundle.getString("money");
		
		PayListViewSelected seleted = (PayListViewSelected) bundle.getSerializable("tc");
		tvPayMoney.setText("￥" + totalMoney + "元");
		
		// The "tc" extra must be a PayListViewSelected; its order items are the ones sent with
		// createOrder.
		tc = seleted.getOrderItems();
		
		mc = bundle.getString("mc");
		ms = bundle.getString("ms");
		
		List<Map<String, Object>> listData = mPresenter.getPay();
		for (int i = 0; i < listData.size(); i++) {

			PayListViewSelected lvSelected = new PayListViewSelected();

			// The first option starts selected; with getPay's order, that is Alipay ("zfb").
			if (i == 0) {
				lvSelected.setSelected(true);
			} else {
				lvSelected.setSelected(false);
			}

			lvSelected.setPayOrderway(listData.get(i));

			listSelected.add(lvSelected);
		}

		adapter = new PayOrderAdapter(this, listSelected);
		lvPayWay.setAdapter(adapter);
	}

	private void initListener() {


		lvPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Single choice: the clicked row is set and every other row is cleared, then the
				// adapter redraws.
				for (int i = 0; i < listSelected.size(); i++) {

					PayListViewSelected seleted = listSelected.get(i);
					if (i == position) {
						seleted.setSelected(true);
					} else {
						seleted.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only one row is selected at a time, so at most one createOrder call is made;
				// "wx" maps to code 5 and "zfb" to 4, matching the presenter's dispatch.
				for (PayListViewSelected select : listSelected) {

					if (select.isSelected()) {
						String payWay = select.getPayOrderway().get("icon").toString();

						if (payWay.equals("wx")) {
							mPresenter.createOrder(LoginUser.getUserid(), tc, Double.valueOf(totalMoney), WX_PAY, "");
						} else if (payWay.equals("zfb")) {
							mPresenter.createOrder(LoginUser.getUserid(), tc, Double.valueOf(totalMoney), ZFB_PAY, "");
						} 
					}
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PayDdOrderActivity.this.finish();
			}
		});
	}
	
	
	@Override
	public void showExceptionToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void zfbPay(String orderId) {

		// 支付宝支付
		if (zfbMap == null) {
			showExceptionToast("支付信息获取中，请稍后重试");
			mPresenter.getNotifyURL();
			return;
		}
		// Amount, name and description are written into the server-supplied map, which ZfbPay
		// reads along with the gateway fields.
		zfbMap.put("money", totalMoney);
		zfbMap.put("mc", mc);
		zfbMap.put("ms", ms);

		ZfbPay zfbPay = new ZfbPay(PayDdOrderActivity.this, zfbMap, orderId);
		zfbPay.BookingZfbzf();
	}

	@Override
	public void wxPay(String orderId) {
		// 微信支付
		if (wxMap == null) {
			showExceptionToast("支付信息获取中，请稍后重试");
			mPresenter.getNotifyURL();
			return;
		}
		wxMap.put("money", totalMoney);
		wxMap.put("mc", mc);
		wxMap.put("ms", ms);
		WxPay wxPay = new WxPay(PayDdOrderActivity.this, wxMap, orderId);
		wxPay.BookingWxZf();
	}

	@Override
	public void setZfbMap(Map<String, Object> zfbMap) {
		this.zfbMap = zfbMap;
	}

	@Override
	public void setWxMap(Map<String, Object> wxMap) {
		this.wxMap = wxMap;
	}

	@Override
	public void setPresenter(PayDdOrderContract.Presenter presenter) {

	}

	/**
	 * Called by the presenter right after a successful order has been handed to a pay method.
	 */
	@Override
	public void closeActivitys() {
		this.finish();
	}
}
