/*
 * Shows one info item, announcement or urgent notice in a web view, picked by the launch extras.
 * onCreate reads infoId, pmId and the type code, sets the title from the type, configures the web
 * view, then fetches the item by infoId through NoticeInfoService. Returned content gets a
 * viewport tag, absolute ckeShow.do links and width-limited images before it is loaded into the
 * view. When no item comes back for type 0 or 1, the local msg row for pmId is deleted, and
 * isDelDB makes the back action report that id to the caller.
 */
package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.utils.SFWebView;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

public class XiaoxiToZhiXun extends BaseActivity {
    /**
     * Extra keys for launching this screen; ZXLX holds the type code 0, 1 or 2 that selects both
     * the title and the empty-content text.
     */
    public static final String ZXNR  = "zxnr";
    public static final String ZXLX  = "zxlx";
    public static final String INFOID  = "infoId";
    public static final String PMID  = "pmId";
    public SFWebView tzWebView;
    private ImageButton btBack;
    private TextView edTitle;
    /**
     * Set only after a fetch returned no item for type 0 or 1 and the local row was deleted;
     * onBackPressed reads it to decide whether to return a result.
     */
    private boolean isDelDB=false;
    public String infoId;//信息ID
    private String pmId;//消息ID
    private int type;//资讯类型

    private static final String mimeType = "text/html";
    private static final String encoding = "utf-8";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws, and
        // setFeatureInt must run after it so the custom title layout is applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tongzhi_webview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
        // initData runs first because the title and the fetch read type, infoId and pmId; initView
        // must come before initViewData because the fetch result is loaded into tzWebView.
        initData();
        initTitle();
        initView();
        initViewData();
        Log.i("push", "xiaoxiToZhiXun");

    }

    private void initData() {
        Bundle extras=null;
        // Some launches wrap the extras in a nested launchBundle; otherwise the intent's own
        // extras are used.
        if(getIntent().hasExtra("launchBundle")){
            extras = getIntent().getBundleExtra("launchBundle");
        }else{
            extras = getIntent().getExtras();
        }
        // A missing type reads as 0 from getInt, so such a launch shows the info title and info
        // placeholder.
        type = Integer.valueOf(extras.getInt(ZXLX));
        infoId = extras.getString(INFOID);
        pmId = extras.getString(PMID);
    }

    private void initTitle() {
        edTitle = (TextView) findViewById(R.id.xsjz_center);
        // A type other than 0, 1 or 2 leaves the title text as the layout defines it.
        if (type == 0) {
            edTitle.setText("资讯");
        } else if (type == 1) {
            edTitle.setText("公告");
        } else if (type == 2) {
            edTitle.setText("紧急通知");
        }

        btBack = (ImageButton) findViewById(R.id.xsjz_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with removePmId only after the local row was deleted;
        // otherwise finish runs with no result set.
        if(isDelDB){
            Intent it = new Intent();
            it.putExtra("removePmId",pmId);
            setResult(RESULT_OK, it);
        }
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        tzWebView = (SFWebView) findViewById(R.id.tz_webview);

        WebSettings s = tzWebView.getSettings();

        // JavaScript is on so scripts inside the fetched HTML can run, and wide viewport with
        // overview mode fits wide content to the screen.
        s.setJavaScriptEnabled(true);
        s.setSupportZoom(true);
        //设置自适应屏幕，两者合用
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        s.setLoadWithOverviewMode(true);
        //字体大小
        s.setTextSize(WebSettings.TextSize.NORMAL);


    }

    public void initViewData(){
        ProgressExecutor<T_Cms_Info> ak = new ProgressExecutor<T_Cms_Info>(
                this, R.drawable.progress_bar_loading) {

            @Override
            public T_Cms_Info execute() throws Exception {
                // The lookup goes by infoId alone; a null return selects the deletion branch in
                // doResult.
                NoticeInfoService sc = ClientFactory
                        .createService(NoticeInfoService.class);
                return sc.getInfo(infoId);
            }

            @Override
            public void doResult(T_Cms_Info t) {
                if (t != null) {
                    // The viewport tag goes first so the content renders at device width with page
                    // zoom fixed at 1.0.
                    String data = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">";
                    if (t.getNr() != null && !"".equals(t.getNr())) {
                        data = data + t.getNr();
                        String substring = "../../ckeShow.do";
                        // Example: "../../ckeShow.do?id=5" in the content becomes appURL +
                        // "/public/ckeShow.do?id=5".
                        if (data.indexOf(substring) != -1) {
                            String appURL = ParamProviderFactory
                                    .getParamProvider().getAppURL();
                            String newUrl = appURL
                                    + "/public/ckeShow.do";
                            data = data.replaceAll(substring, newUrl);
                        }
                    } else {
                        // With empty content the viewport tag is dropped and replaced by a
                        // type-specific placeholder; type 2 gets the generic text.
                        if (type == 1) {
                            data = "<br/><p>" + "无公告内容！" + "</p>";
                        } else if (type == 0) {
                            data = "<br/><p>" + "无资讯内容！" + "</p>";
                        } else if(type == 2){
                            data = "<br/><p>" + "无内容！" + "</p>";
                        }
                    }

                    // Adds an inline style after each img src so images shrink to the view width,
                    // e.g. <img src="a.png"> becomes <img src="a.png"
                    // style="max-width:100%;height:auto">.
                    data = data.replaceAll("(<img[^>]+src=\")(\\S+)\"","$1$2\" style=\"max-width:100%;height:auto\"");
                    Log.i("TAG",data);
                    tzWebView.loadDataWithBaseURL("", data, mimeType, encoding, "");
                } else { //未取到信息时删除本地消息
                    // Only types 0 and 1 delete the stored message; type 2 only shows the
                    // placeholder. Single quotes in pmId are doubled so the id stays inside the
                    // SQL literal, and a null pmId becomes the text null.
                    if(type == 1 || type == 0) {
                        isDelDB=true;
                        DBHelper dbHelper = new DBHelper(XiaoxiToZhiXun.this);
                        String sql = "delete  from msg where id='" + String.valueOf(pmId).replace("'", "''") + "'";
                        dbHelper.execSQL(sql);
                    }

                    String data = "";
                    if (type == 1) {
                        data = "<br/><p>" + "无公告内容！" + "</p>";
                    } else if (type == 0) {
                        data = "<br/><p>" + "无资讯内容！" + "</p>";
                    } else {
                        data = "<br/><p>" + "无内容！" + "</p>";
                    }

                    data = data.replaceAll("(<img[^>]+src=\")(\\S+)\"","$1$2\" style=\"max-width:100%;height:auto\"");
                    tzWebView.loadDataWithBaseURL("", data, mimeType, encoding, "");
                }
            }
        };
        // The view stays empty until this task hands its result to doResult.
        ak.start();
    }





}
