/*
 * Screen where the user picks the zfb or wx pay way for a course package, then places the order
 * through PayDyOrderPresenter. onCreate reads the amount, package and any existing order id from
 * the intent and lists the pay ways with the first one selected. It also starts the background
 * fetch of provider settings. Pressing pay creates a new order with the chosen way; if an order id
 * came in, it cancels that order first and creates the new one when getCancelResult is called
 * back. The presenter then calls zfbPay or wxPay with the new order id, and these need the maps
 * stored by setZfbMap and setWxMap.
 */
package com.dortavo.payandshare.use.pay.paydy;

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
import com.dortavo.yxx.dy.model.Dy_tc;

import eb.client.LoginUser;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayDyOrderActivity extends Activity implements PayDyOrderContract.View {
    private Dy_tc tc;

    public static final int TYPE_ALL = 0;
    public static final int TYPE_SINGLE = 1;

    public static final int OTHER_PAY=1;
    public static final int FIRST_PAY=0;
    /**
     * Stays empty for a fresh order. It is set from the intent's PayListViewSelected when an
     * earlier order exists, and that order is cancelled before ordering again.
     */
    private String orderId="";

    private String totalMoney = "";
    /**
     * Name and description sent with the payment. initData replaces these defaults with the
     * intent's mc and ms extras, and Bundle.getString gives null when an extra is absent.
     */
    private String mc ="易学习";
    private String ms ="课程套餐";

    private ListView lvPayWay;
    private PayOrderAdapter adapter;
    private List<PayListViewSelected> listSelected;
    private TextView tvPayMoney;
    private Button btnPay, btnBack;
    /**
     * Provider settings for each pay way. They stay null until the presenter's getNotifyURL
     * callback delivers them, and the pay methods add money, mc and ms to them before paying.
     */
    private Map<String, Object> zfbMap, wxMap;
    /**
     * Built during field initialisation with this activity as the view, so it exists before
     * onCreate runs. Its constructor calls setPresenter, which this class leaves empty.
     */
    private PayDyOrderPresenter mPresenter = new PayDyOrderPresenter(this, PayDyOrderRepository.getInstance());



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_make_order_main_module);

        initView();
        initData();
        // Starts the asynchronous provider fetch. Until it answers, zfbMap and wxMap are null,
        // which zfbPay and wxPay check for.
        mPresenter.getNotifyURL();
        initListener();
    }

    private void initView() {
        btnPay = (Button) findViewById(R.id.btn_pay_order);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        lvPayWay = (ListView) findViewById(R.id.lv_pay_way);
        btnBack = (Button) findViewById(R.id.ib_top_backs);
    }

    private void initData() {
        listSelected = new ArrayList<>();
        //查询订单信息
        Bundle bundle = getIntent().getExtras();
        totalMoney = bundle.getString("money");
        PayListViewSelected seleted= (PayListViewSelected) bundle.getSerializable("tc");
        tvPayMoney.setText("￥" + totalMoney + "元");
        tc= seleted.getDytc();
        orderId= seleted.getOrderId();
        mc=bundle.getString("mc");
        ms=bundle.getString("ms");

        // getPay returns zfb first and wx second, so this loop marks zfb as the default: index 0
        // is selected and index 1 is not.
        List<Map<String, Object>> listData = mPresenter.getPay();

        //默认选中第1个View
        for (int i = 0; i < listData.size() ; i++) {
            PayListViewSelected lvSelected=new PayListViewSelected();
            if(i==0){
                lvSelected.setSelected(true);
            }else {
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                //查询选中的view进行重新设置
                for (int i = 0; i < listSelected.size(); i++) {
                    PayListViewSelected seleted = listSelected.get(i);
                    if(i==position){
                        seleted.setSelected(true);
                    }else{
                        seleted.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no earlier order id, a new order is created right away. Otherwise the old
                // order is cancelled, and getCancelResult creates the new one.
                if(Utils.isEmpty(orderId)) {
                    for (PayListViewSelected selected : listSelected) {

                        if (selected.isSelected()) {

                            // The icon key holds the pay-way code put there by getPay. wx sends 5
                            // and zfb sends 4, the same codes the presenter uses to choose wxPay
                            // or zfbPay.
                            String payWay = selected.getPayOrderway().get("icon").toString();

                            if (payWay.equals("wx")) {
                                mPresenter.createOrder(tc, LoginUser.getUserid(), (short) 5, "");

                            }
                            else if (payWay.equals("zfb")) {
                                mPresenter.createOrder(tc, LoginUser.getUserid(), (short) 4, "");

                            }
                        }
                    }
                }
                else
                {

                    //取消订单，取消后再按所选方式创建订单
                    mPresenter.cancleOrder(orderId);

                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void showExceptionToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void getCancelResult(int result) {
        // Runs after a successful cancel and repeats the pay button's selection logic. The cancel
        // count passed in is not used.
        for (PayListViewSelected selected : listSelected) {

            if (selected.isSelected()) {

                String payWay = selected.getPayOrderway().get("icon").toString();

                if (payWay.equals("wx")) {
                    mPresenter.createOrder(tc, LoginUser.getUserid(), (short) 5, "");

                }
                else if (payWay.equals("zfb")) {
                    mPresenter.createOrder(tc, LoginUser.getUserid(), (short) 4, "");

                }
            }
        }
    }

    @Override
    public void zfbPay(String orderId) {
        // If the provider settings have not arrived yet, asks the user to retry and starts another
        // fetch instead of paying.
        if (zfbMap == null) {
            showExceptionToast("支付信息获取中，请稍后重试");
            mPresenter.getNotifyURL();
            return;
        }
        // Puts these keys into the provider map received from the presenter, overwriting any
        // values left from an earlier attempt.
        zfbMap.put("money", totalMoney);
        zfbMap.put("mc", mc);
        zfbMap.put("ms", ms);
        ZfbPay zfbPay = new ZfbPay(PayDyOrderActivity.this, zfbMap, orderId);
        zfbPay.BookingZfbzf();
    }

    @Override
    public void wxPay(String orderId) {
        if (wxMap == null) {
            showExceptionToast("支付信息获取中，请稍后重试");
            mPresenter.getNotifyURL();
            return;
        }
        wxMap.put("money", totalMoney);
        wxMap.put("mc", mc);
        wxMap.put("ms", ms);
        WxPay wxPay = new WxPay(PayDyOrderActivity.this, wxMap, orderId);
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
    public void closeActivitys() {
        finish();
    }

    @Override
    public void setPresenter(PayDyOrderContract.Presenter presenter) {

    }


}
