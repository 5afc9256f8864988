/*
 * Shows one news item, announcement or urgent notice as HTML in an SFWebView. onCreate reads the
 * type, info id, inline content and push message id from the intent, sets the title and configures
 * the web view. It then runs a ProgressExecutor whose execute step gets the content and whose
 * doResult step renders it. Content comes from the intent when there is no info id, and from
 * NoticeInfoService otherwise. If nothing comes back for type 0 or 1, the matching local msg row
 * is deleted and closing the screen reports its push id.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.utils.SFWebView;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

public class XiaoxiToZhiXun extends BaseTopActivity
{
    private int type;

    /**
     * Set once the local msg row has been deleted; onBackPressed then returns the removed id to
     * the caller.
     */
    private boolean isDelDB;

    public static final String ZXLX = "zxlx"; // 资讯类型： 0 资讯，1 公告，2 紧急通知

    public static final String ZXNR = "zxnr"; // 资讯内容 带HTML

    public static final String PMID = "pmId"; // pushMsg的id

    public static final String INFOID = "infoId"; // 资讯id

    public String pmId;

    public String infoId;

    public String zxnr;

    public SFWebView tzWebView;

    private static final String mimeType = "text/html";

    private static final String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongzhi_webview);

        IMApplication.getInstance().addActivity(this);

        // initData must run first because the title and content steps read the fields it fills.
        initData();
        initTitle();
        initView();
        initViewData();

        Log.i("push", "xiaoxiToZhiXun");
    }

    private void initData()
    {
        Bundle bundle = null;
        if (getIntent().hasExtra("launchBundle"))
        {
            bundle = getIntent().getBundleExtra("launchBundle");
        } else
        {
            bundle = getIntent().getExtras();
        }
        // A bundle must be present here; a missing zxlx key reads as 0.
        this.type = Integer.valueOf(bundle.getInt(ZXLX));
        this.infoId = bundle.getString(INFOID);
        this.zxnr = bundle.getString(ZXNR);
        this.pmId = bundle.getString(PMID);
    }

    private void initTitle()
    {
        // Types other than 0, 1 and 2 leave the title text unchanged.
        if (this.type == 0)
        {
            tvTitle.setText("资讯");
        } else if (this.type == 1)
        {
            tvTitle.setText("公告");
        } else if (this.type == 2)
        {
            tvTitle.setText("紧急通知");
        }
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The removePmId result is set only after a deletion; otherwise the activity finishes
        // without setting a result.
        if (this.isDelDB)
        {
            Intent it = new Intent();
            it.putExtra("removePmId", this.pmId);
            this.setResult(Activity.RESULT_OK, it);
        }
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView()
    {
        tzWebView = (SFWebView) findViewById(R.id.tz_webview);
        WebSettings webSettings = tzWebView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width, and the zoom
        // controls let the reader enlarge it.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

    }

    public void initViewData()
    {
        ProgressExecutor<T_Cms_Info> getInfo = new ProgressExecutor<T_Cms_Info>(this, R.drawable.progress_bar_loading)
        {

            @Override
            public T_Cms_Info execute() throws Exception
            {
                // A notice without an infoId carries its content itself.
                if (infoId == null && zxnr != null)
                {
                    T_Cms_Info info = new T_Cms_Info();
                    info.setNr(zxnr);
                    return info;
                }
                T_Cms_Info info = ClientFactory.createService(NoticeInfoService.class)
                        .getInfo(infoId);
                return info;
            }

            @Override
            public void doResult(T_Cms_Info info)
            {
                if (info != null)
                {
                    // The viewport meta tag is prepended so the page scales to the device width.
                    String data = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">";
                    data += info.getNr();
                    if (info.getNr() != null && !"".equals(info.getNr()))
                    {
                        // Relative ckeShow.do links are rewritten to an absolute address under the
                        // app URL, since the page is loaded with an empty base URL.
                        String str = "../../ckeShow.do";
                        if (data.indexOf(str) != -1)
                        {
                            String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
                            String reStr = appUrl + "/public/ckeShow.do";
                            data = data.replaceAll(str, reStr);
                        }
                    } else
                    {
                        // Empty content is replaced by a per-type placeholder; any other type
                        // keeps the text built so far.
                        if (type == 1)
                        {
                            data = "<br/><p>无公告内容！</p>";
                        } else if (type == 0)
                        {
                            data = "<br/><p>无资讯内容！</p>";
                        }else if (type == 2)
                        {
                            data = "<br/><p>无内容！</p>";
                        }
                    }
                    // Adds a max-width style after each img src so images shrink to the screen:
                    // for an img tag whose src is a.png, the first group keeps everything through
                    // the opening quote, the second keeps a.png, and the style attribute is placed
                    // after the closing quote.
                    String d = data.replaceAll("(<img[^>]+src=\")(\\S+)\"",
                            "$1$2\" style=\"max-width:100%;height:auto\"");
                    Log.i("TAG", d);
                    tzWebView.loadDataWithBaseURL("", d, mimeType, encoding, "");
                } else
                {
                    // Only news items and announcements lose their local msg row when the info is
                    // missing; urgent notices keep theirs.
                    if (type == 0 || type == 1)
                    {

                        isDelDB = true;

                        TongZhiDBHelper db = new TongZhiDBHelper(XiaoxiToZhiXun.this);

                        // Single quotes in the push id are doubled before it goes into the delete
                        // statement.
                        String sql = "delete  from msg where id='" + String.valueOf(pmId).replace("'", "''") + "'";
                        db.execSQL(sql);
                    }

                    String data;
                    if (type == 1)
                    {
                        data = "<br/><p>无公告内容！</p>";
                    } else if (type == 0)
                    {
                        data = "<br/><p>无资讯内容！</p>";
                    } else
                    {
                        data = "<br/><p>无内容！</p>";
                    }
                    data = data.replaceAll("(<img[^>]+src=\")(\\S+)\"",
                            "$1$2\" style=\"max-width:100%;height:auto\"");
                    // The placeholder is loaded with the same mime type, encoding and empty URLs
                    // as real content.
                    tzWebView.loadDataWithBaseURL("", data, mimeType, encoding, "");
                }
            }
        };
        getInfo.start();
    }
}
