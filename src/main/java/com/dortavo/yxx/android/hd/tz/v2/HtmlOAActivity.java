/*
 * Hosts the web page named by the url extra and exposes a JsInterface to it as AndroidWebView.
 * Through it the page can read the token and user id, change the title bar and a right-hand
 * button, start calls and texts, take or pick pictures, download and open files, and open further
 * copies of this activity. Bridge calls arrive off the main thread, so any that touch views post
 * numbered messages to h5Handler, which applies them on the main thread. Camera, album and
 * child-page results come back through onActivityResult as javascript: calls. Back presses are
 * routed through the page's AndoridBack function.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.controls.allutils.FileUtils;
import com.android.controls.allutils.HttpUtils;
import com.android.controls.basetop.BaseTopActivity;
import com.android.controls.permission.PermissionsUtil;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.SFWebView;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HtmlOAActivity extends BaseTopActivity {
    private String url;
    private String title;
    private String token;
    private String userId;
    /**
     * Set by getCamera and read in onActivityResult to find the photo the camera wrote, since the
     * result intent is not used for it.
     */
    private String cameraPath;
    /**
     * Written by setButonVisible before message 6 is posted; the handler reads them to label the
     * button and to build the javascript: call a click runs.
     */
    public String buttonStr;
    public String methodStr;
    public SFWebView tzWebView;

    public static final String mimeType = "text/html";
    public static final String encoding = "utf-8";

    /**
     * Used both as handler message codes that show or hide the title bar and as the request/result
     * pair for child pages opened by goNewWebView.
     */
    private static final int GOBACKWEBVIEW = 3;
    private static final int GOBACK_WEBVIEW_RESULT = 4;

    /************************************权限获取 开始**************************************/
    static final String[] PERMISSION_SEND_MSG = new String[] {
            Manifest.permission.SEND_SMS
    };
    static final String[] PERMISSION_CALL_PHONE = new String[] {
            Manifest.permission.CALL_PHONE
    };
    static final String[] PERMISSION_CAMERA = new String[] {
            Manifest.permission.CAMERA
    };
    /*********************************************结束 *************************************/

    private Handler h5Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes: 3 shows and 4 hides the title bar, 5 copies the title field into the title
            // view, 6 shows the right button with buttonStr and makes a click run methodStr in the
            // page, 7 hides it. The handler is created with the activity on the main thread, so
            // these view changes run there.
            if(msg.what==GOBACKWEBVIEW){
                flTitle.setVisibility(View.VISIBLE);
            }else if(msg.what==GOBACK_WEBVIEW_RESULT){
                flTitle.setVisibility(View.GONE);
            }else if(msg.what==5){
                tvTitle.setText(title);
            }else if(msg.what==6){
                btnOk.setText(buttonStr);
                btnOk.setVisibility(View.VISIBLE);
                // A fully transparent background leaves only the button text visible.
                btnOk.setBackgroundColor(Color.parseColor("#00000000"));
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tzWebView.loadUrl("javascript:"+methodStr);
                    }
                });
            }else if(msg.what==7){
                btnOk.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongzhi_webview);
        IMApplication.getInstance().addActivity(this);
        // initData fills url, title, token and userId before the title, bridge and page load use
        // them; initView sets up the settings and clients before the first load.
        initData();
        initTitle();
        initView();
        initViewData();
        Log.i("push", "xiaoxiToZhiXun");

    }

    private void initData() {
        Bundle extras=null;
        if(getIntent().hasExtra("launchBundle")){
            extras = getIntent().getBundleExtra("launchBundle");
        }else{
            extras = getIntent().getExtras();
        }
        url = extras.getString("url");
        title = extras.getString("title");
        token = extras.getString("token");
        userId = extras.getString("userId");
    }

    private void initTitle() {
        tvTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button does not close the screen itself; it hands back to the
                // page, and closing then comes from a bridge call such as closeWebView or from
                // onConsoleMessage.
                tzWebView.loadUrl("javascript:AndoridBack()");
            }
        });

    }

    @Override
    public void onBackPressed() {
      finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to the page only while the web view has history; otherwise the default
        // handling calls onBackPressed, which finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && tzWebView.canGoBack()) {
            tzWebView.loadUrl("javascript:AndoridBack()");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        tzWebView = (SFWebView) findViewById(R.id.tz_webview);

        WebSettings s = tzWebView.getSettings();

        s.setJavaScriptEnabled(true);
        s.setSupportZoom(true);
        //设置自适应屏幕，两者合用
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        s.setLoadWithOverviewMode(true);

        s.setSaveFormData(true);
        s.setAllowContentAccess(true);
        s.setBlockNetworkImage(false);

        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setBlockNetworkImage(false);

        tzWebView.setHorizontalScrollBarEnabled(false);
        tzWebView.setVerticalScrollBarEnabled(false);

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Any console line containing AndoridBack closes the activity, including the error
                // the web view reports when the page defines no AndoridBack function, so such
                // pages still close on back.
                if(consoleMessage.message().indexOf("AndoridBack")!=-1){
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        };

        tzWebView.setWebChromeClient(wvcc);

        tzWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean overrideUrlLoading = false;

                Uri uri = Uri.parse(url);
                // 获取url中的scheme
                String scheme = uri.getScheme();
                // Links with the myapp scheme go to whatever app handles them and are not loaded
                // here; returning false lets the web view load every other URL itself.
                if (TextUtils.equals("myapp",scheme)) {
                    // 跳转至App
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    overrideUrlLoading = true;
                }

                return overrideUrlLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    public void initViewData(){
        // The bridge is added before loadUrl so the first page loaded already sees AndroidWebView.
        tzWebView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
        tzWebView.loadUrl(url);
    }

    /** Hands the bridge's camera, album and child-page results back to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 3 with result 4 means a child opened by goNewWebView closed through
            // goBackWebView, so the page is told through refreshPyq.
            if (requestCode == GOBACKWEBVIEW && resultCode == GOBACK_WEBVIEW_RESULT) {
                tzWebView.loadUrl("javascript:refreshPyq()");
            } else if (requestCode == 0 && resultCode == RESULT_OK) {
                // Request 0 is the camera started by getCamera; the photo at cameraPath is
                // encoded, and spaces and newlines are stripped so the text fits on one line
                // inside the quoted javascript argument.
                tzWebView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(cameraPath).replace(" ", "").replace("\n", "") + "')");
            } else if (requestCode == 1 && resultCode == RESULT_OK) {
                // Request 1 is the album picker; the DATA column of the chosen image, read from
                // the first row, gives its file path.
                String[] column = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(data.getData(), column, null, null, null);
                try {
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(column[0]));
                    tzWebView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(path).replace(" ", "").replace("\n", "") + "')");
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a missing cursor or unreadable file, is only printed, and
            // the page gets no callback.
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class JsInterface {
        private boolean isTask = true;
        public JsInterface(Context context) {
        }
        @JavascriptInterface
        public String getToken(){
            return token;
        }
        @JavascriptInterface
        public void setTitle(String newTitle){
            // The field is set here and read when message 5 reaches the handler on the main
            // thread.
            title = newTitle;
            h5Handler.sendEmptyMessage(5);
        }

        @JavascriptInterface
        public void setTitleVisible(boolean isShow){
            if(isShow){
                h5Handler.sendEmptyMessage(GOBACKWEBVIEW);
            }else{
                h5Handler.sendEmptyMessage(GOBACK_WEBVIEW_RESULT);
            }
        }

        @JavascriptInterface
        public void setButonVisible(boolean isShow,String buttonStr,String methodStr){
            // Both strings are stored before the message is posted so the handler sees them; when
            // hiding they are stored but not used.
            HtmlOAActivity.this.buttonStr = buttonStr;
            HtmlOAActivity.this.methodStr = methodStr;
            if(isShow){
                h5Handler.sendEmptyMessage(6);
            }else{
                h5Handler.sendEmptyMessage(7);
            }
        }

        @JavascriptInterface
        public String getUserId(){
            // A null id, as in children opened by goNewWebView, which pass no userId, becomes an
            // empty string and stays that way.
            if(userId == null){
                userId ="";
            }
            return userId;
        }

        @JavascriptInterface
        public void getURLIntent(String urlFile,String lx){
            // The file is saved under the picture folder, the app name and a downloadFile
            // subfolder, named by FileUtils.getFileName of the URL; lx decides how it is opened.
            String directory = getDownloadFilePath(HtmlOAActivity.this,"downloadFile");//下载路径
            String filename = FileUtils.getFileName(urlFile);
            MyTask myTask = new MyTask();
            // Parameters go in the order local path, URL, type, matching the indexes read in
            // doInBackground.
            myTask.execute(directory+filename,urlFile,lx);
        }

        public String getDownloadFilePath(Context c, String typeName){

            String appName = PictureUtils.getApplicationName(c);
            String subForder = PictureUtils.SAVE_PIC_PATH + File.separator + appName + File.separator + typeName + File.separator;
            return subForder;
        }
        private class MyTask extends AsyncTask<String,Integer,List<String>> {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected List<String> doInBackground(String... params) {
                List<String> list = new ArrayList<String>();
                // Any flag other than 2 counts as success and yields [type, local path]; flag 2
                // leaves the list empty, which onPostExecute reports with the failure toast.
                int flag = HttpUtils.downloadFile(params[0],params[1]);
                if(flag!=2) {
                    list.add(params[2]);
                    list.add(params[0]);
                }
                return list;
            }


            @Override
            protected void onProgressUpdate(Integer... values) {
            }


            /**
             * 完成后结果处理
             *
             * @param list
             */
            @Override
            protected void onPostExecute(List<String> list) {
                if (!Utils.isEmpty(list)) {
                    //打开本地文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data = Uri.fromFile(new File(list.get(1)));
                    String result = list.get(0);
                    // Only the types excel and txt set data and MIME type; any other type leaves
                    // the intent without data, so the failure toast shows instead of a viewer.
                    if(result.equals("excel"))
                        intent.setDataAndType(data, "application/vnd.ms-excel");
                    else if (result.equals("txt"))
                        intent.setDataAndType(data, "text/plain");
                    if (intent.getData() != null)
                        startActivity(intent);
                    else
                        Toast.makeText(HtmlOAActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HtmlOAActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * 取消任务
             */
            @Override
            protected void onCancelled() {
            }
        }


        @JavascriptInterface
        public void CallPhone(String phone) {
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_CALL_PHONE);
            // The dialer opens only when PermissionChecker returns false; ACTION_DIAL fills in the
            // number without placing the call.
            if (!isLack) {
                if (!Utils.isEmpty(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    DialogUtils.showShortToast(HtmlOAActivity.this, "电话号码不能为空");
                }
            }
        }
        @JavascriptInterface
        public void sendMsg(String phone, String conter) {
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_SEND_MSG);
            // Same gate as CallPhone but for the SMS permission; the text reaches the messaging
            // app as sms_body.
            if (!isLack) {
                if (!Utils.isEmpty(phone)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    intent.putExtra("sms_body", conter);
                    startActivity(intent);
                } else {
                    DialogUtils.showShortToast(HtmlOAActivity.this, "电话号码不能为空");
                }
            }
        }

        @JavascriptInterface
        public void goNewWebView(String url) {
            Intent intent1 = new Intent();
            intent1.setClass(HtmlOAActivity.this,
                    HtmlOAActivity.class);
            intent1.putExtra("url", url);

            //get token
            String token = LoginUser.user.getUser()
                    .getToken();
            intent1.putExtra("token", token);

            intent1.putExtra("title", "" + title);
            // Started for a result with code 3, so the child's goBackWebView (result 4) makes this
            // page call refreshPyq; unlike startNewHtml, no userId is passed.
            startActivityForResult(intent1,GOBACKWEBVIEW);
        }

        @JavascriptInterface
        public void getCamera() {
            boolean isLack = PermissionsUtil.PermissionChecker(HtmlOAActivity.this, PERMISSION_CAMERA);
            if (!isLack) {
                Intent camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The path is kept in a field because onActivityResult needs the file
                    // location, not the returned intent.
                    cameraPath = PictureUtils.getImagePath(LoginUser.getUserDir());
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(cameraPath)));
                    camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                    startActivityForResult(camera,
                            0);
                } catch (Exception e) {
                    DialogUtils.showMessageDialog(HtmlOAActivity.this,
                            e);
                }
            }
        }

        @JavascriptInterface
        public void getAlbum(){

            // No permission check is made here; the chosen image comes back under request code 1.
            Intent picintent = new Intent(Intent.ACTION_PICK,
                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            startActivityForResult(picintent,
                    1);
        }

        @JavascriptInterface
        public void goBackWebView(){

            Intent data = new Intent();
            // Result code 4, paired with the parent's request code 3, makes the parent call
            // refreshPyq.
            setResult(GOBACK_WEBVIEW_RESULT,data);
            finish();
        }

        @JavascriptInterface
        public void closeWebView(){
            finish();
        }

        @JavascriptInterface
        public void startNewHtml(String url){
            // The new page reuses this page's current title.
            startNewHtml(url,title);
        }

        @JavascriptInterface
        public void startNewHtml(String url,String title){
            Intent intent = new Intent();
            intent.setClass(HtmlOAActivity.this,HtmlOAActivity.class);
            intent.putExtra("url",url);
            //get token
            String token = LoginUser.user.getUser().getToken();
            intent.putExtra("token",token);
            intent.putExtra("title",""+title);
            intent.putExtra("userId",LoginUser.user.getUserid());
            // Started without a result, so closing the new page triggers no refresh here.
            startActivity(intent);
        }
        @JavascriptInterface
        public void startNewHtmlWithToken(String url) {
            startNewHtmlWithToken(url,HtmlOAActivity.this.title);
        }
        @JavascriptInterface
        public void startNewHtmlWithToken(String url,String title) {
            // The URL first passes through LoginUser.genSsoUrl; otherwise the launch matches
            // startNewHtml.
            String urlSSO = LoginUser.genSsoUrl(url);
            Intent intent = new Intent();
            intent.setClass(HtmlOAActivity.this,
                    HtmlOAActivity.class);
            intent.putExtra("url", urlSSO);

            //get token
            String token = LoginUser.user.getUser()
                    .getToken();
            intent.putExtra("token", token);

            intent.putExtra("title", "" + title);
            intent.putExtra("userId",LoginUser.user.getUserid());
            startActivity(intent);
        }

    }
}
