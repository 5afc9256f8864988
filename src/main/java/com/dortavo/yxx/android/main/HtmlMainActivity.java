/*
 * Hosts a web page, named by the launching intent's extras, in a WebView and exposes a JavaScript
 * bridge object named AndroidWebView that lets the page drive native features. The page can set
 * the title bar and a title-bar button, open further copies of this activity, dial, send SMS, take
 * or pick photos, download and open files, launch a live-broadcast screen and play video in an
 * embedded IjkVideoView. Bridge methods run on the WebView's own bridge thread, so view changes go
 * through h5Handler messages or ProgressExecutor callbacks. Video watch time is counted once a
 * second and reported with bofangId through ZzxxService when the video is closed or the back key
 * leaves it. onCreate must run initData before initView, because the title-bar setup reads the
 * extras, and initView before initViewData, because the latter uses webView.
 */
package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.FileUtils;
import com.android.controls.allutils.HttpUtils;
import com.android.controls.permission.PermissionsUtil;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yunpt.im.IMCYunptQunService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.openFiles;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;
import com.dortavo.yxx.android.zb.ZhiboActivity;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The lint suppression covers the anonymous Handler subclasses, which hold a reference to the
 * activity. The two interfaces let the player's controller call back for the fullscreen toggle and
 * let the tracks fragment query and select media tracks.
 */
@SuppressLint("HandlerLeak")
public class HtmlMainActivity extends BaseActivity implements MediaController.onClickIsFullScreenListener,TracksFragment.ITrackHolder{

	/**
	 * The value 3 is also the request code goNewWebView passes to startActivityForResult, and
	 * GOBACK_WEBVIEW_RESULT (4) is the result code goBackWebView sets. onActivityResult's case 3
	 * with result 4 therefore runs refreshPyq() in the parent page when a child page closes
	 * itself.
	 */
	private static final int GOBACKWEBVIEW = 0x0003;
	private static final int GOBACK_WEBVIEW_RESULT = 0x0004;
	private static final int jscb_onConnectionClose = 0x0001;//关闭视频区域
	private static final int jscb_onBack = 0x0002;//通知页面返回
	/**
	 * These arrays go to PermissionsUtil.PermissionChecker; each bridge method that uses them acts
	 * only when the checker returns false.
	 */
	static final String[] PERMISSION_SEND_MSG = {"android.permission.SEND_SMS"};
	static final String[] PERMISSION_CALL_PHONE = {"android.permission.CALL_PHONE"};
	static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};
	/**
	 * url is the page loaded at start and the base that showSrc uses for relative video paths.
	 * title starts from the extras and is overwritten by the bridge's setTitle. token is handed
	 * back to the page unchanged.
	 */
	private String url, title, token;
	/**
	 * Both are written by setButonVisible on the bridge thread and read on the main thread.
	 * methodStr is a JavaScript expression that runs when the title-bar button is clicked.
	 */
	public String buttonStr, methodStr;

	private WebView webView;

	/**
	 * Read from the extra "isNoTitle"; goNewWebView copies it into the child page so that the
	 * child keeps the same title-bar choice.
	 */
	private boolean isNotitle;// 隐藏或显示标题栏

	/**
	 * Stays null if the lookup in onCreate throws, which is why every use checks it first.
	 */
	private InputMethodManager imm;

	public FrameLayout flTitle;

	public TextView tvTitle;

	public Button btnOk;

	/**
	 * framelayoutVideo holds the player. framelayoutVideo2 is shown only by showVideoCanClose, and
	 * its visibility is mirrored in framelayoutVideo2Visible.
	 */
	private FrameLayout framelayoutVideo, framelayoutVideo2;
	/**
	 * 播放视频控件
	 */
	private IjkVideoView mVideoView;
	/**
	 * Set by getCamera before the camera app starts and read back in onActivityResult case 0.
	 */
	private String cameraPath;
	/**
	 * A new controller is created on every initVideo call; its getCurrentTime string is the
	 * playback position that gets reported.
	 */
	private AndroidMediaController mMediaController;
	/**
	 * Null whenever no progress dialog is showing, so showProgressDialog can tell whether it needs
	 * to create one.
	 */
	private ProgressDialog mDialog;
	private String userId;
	/**
	 * Screen size from AppMethod.getWidthandHeight; fullscreen passes index 1 as width and index 0
	 * as height after switching to landscape.
	 */
	private int[] dmWandH;
	/**
	 * videoWhidth, videoHeight and marginsTop are captured when fullscreen is entered from
	 * portrait and restored when leaving; before the first entry they are 0.
	 */
	private int videoWhidth;
	private int videoHeight;
	private int marginsTop;
	/**
	 * Filled asynchronously by loadJs from the asset test.js.
	 */
	private String loadJsStr;
	
	/**
	 * Built during activity construction on the main thread, so bridge methods post here to touch
	 * views safely; the message code picks the action.
	 */
	private Handler h5Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == jscb_onConnectionClose) {
				framelayoutVideo.setVisibility(View.GONE);
				framelayoutVideo2.setVisibility(View.GONE);
				framelayoutVideo2Visible = View.GONE;
			} else if (msg.what == jscb_onBack) {
				// Calls the page's jscb.goBlack with no arguments; sent when a timed assessment's
				// confirm dialog is cancelled.
				webView.loadUrl("javascript:jscb.goBlack()");
			}else if(msg.what == GOBACKWEBVIEW){
				// Shows the title bar and rewires its back button so that it hides the OK button
				// and then asks the page to handle back through AndoridBack().
				flTitle.setVisibility(View.VISIBLE);
				Button btnBack = (Button) findViewById(R.id.ib_top_back);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						h5Handler.sendEmptyMessage(HIDEBUTTON);
						webView.loadUrl("javascript:AndoridBack()");
					}
				});
				Button button = (Button) findViewById(R.id.btn_top_ok);
			}else if(msg.what == GOBACK_WEBVIEW_RESULT){
				flTitle.setVisibility(View.GONE);
			}else if(msg.what == SETTITLE){//设置标题
				// Shows whatever title holds when the message is handled, so rapid setTitle calls
				// end on the latest value.
				tvTitle.setText(title);
			}else if(msg.what == SETBUTTONVISIBLE){
				btnOk.setText(buttonStr);
				btnOk.setVisibility(View.VISIBLE);
				// "#00000000" is fully transparent ARGB, so only the button text is visible over
				// the title bar.
				btnOk.setBackgroundColor(Color.parseColor("#00000000"));
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// methodStr is read at click time, not when the listener is set, so a
						// later setButonVisible changes what an existing button runs. For
						// methodStr "save()" the loaded URL is javascript:save().
						webView.loadUrl("javascript:" + methodStr);
					}
				});
			}else if(msg.what == HIDEBUTTON){
				btnOk.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * These are static constants, so declaring them after the handler that uses them makes no
	 * difference.
	 */
	private static final int SETTITLE = 0x0005;//设置标题
	private static final int SETBUTTONVISIBLE = 0x0006;//设置按钮
	private static final int HIDEBUTTON = 0x0007;//隐藏按钮
	/**
	 * Returned by addBoFangShu when showVideo has a channel id, and passed to updateBoFanf when
	 * playback is reported; some report paths clear it so that the same record is not reported
	 * twice.
	 */
	private String bofangId;
	/**
	 * Remembers whether the second video area should be visible. It is restored after fullscreen,
	 * and closeVideo and onKeyDown skip the position report when it is VISIBLE.
	 */
	private int framelayoutVideo2Visible = View.GONE;
	/**
	 * Seconds counted by startVideoTimeRunnable; reset to 0 after each report that uses it.
	 */
	private int timeUsedInSec;
	private Handler startVideoTimeHandler = new Handler();
	// 每秒累计播放时长
	private Runnable startVideoTimeRunnable = new Runnable() {
        @Override
        public void run() {
            timeUsedInSec ++;
            startVideoTimeHandler.postDelayed(this, 1000);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_activity_main);
		// With false the asset script is only read into loadJsStr and never injected into the
		// page.
		loadJs(false);
		// Screen size is read before the views are set up, because fullscreen later needs it.
		dmWandH = AppMethod.getWidthandHeight(HtmlMainActivity.this);
		initData();
		initView();
		initViewData();

		// 实例化软键盘
		try {
			// Wrapped so that a failed lookup leaves imm null instead of aborting onCreate.
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		} catch (Exception | Error e) {

		}
	}
	
	/**
	 * Reads the asset through ProgressExecutor so that file I/O stays in execute. doResult injects
	 * the script as a javascript: URL only when isLoadFinish is true, and read errors just print a
	 * stack trace.
	 */
	private void loadJs(final boolean isLoadFinish) {
        new ProgressExecutor<Void>(null, 0) {
            @Override
            public Void execute() throws Exception {
                String testjsurl = "test.js";
                loadJsStr = readJs(testjsurl);
                return null;
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void doResult(Void t) {
                System.out.println("testJsStr = " + loadJsStr);
                if (isLoadFinish) {
                    webView.loadUrl("javascript:" + loadJsStr);
                }

            }
        }.start();

    }

    /**
     * 读取js文件
     */
    private String readJs(String jsUrl) throws IOException {
        // Copies the asset in 1024-byte chunks until read returns 0 or less and closes the stream
        // in finally. The no-argument toString decodes with the platform default charset, and a
        // missing asset throws IOException back to loadJs's doException.
        InputStream in = getAssets().open(jsUrl);
        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
        int numread = 0;
        try {
            while ((numread = in.read(buff)) > 0) {
                fromFile.write(buff, 0, numread);
            }
        } finally {
            in.close();
        }
        String wholeJS = fromFile.toString();
        return wholeJS;
    }

	@Override
	protected void onDestroy() {
		// Stops the watch-time ticker first so that it does not keep posting after the activity is
		// gone.
		startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
		// The player is left running when background playback is enabled; otherwise it is stopped
		// and released.
		if (mVideoView != null && !mVideoView.isBackgroundPlayEnabled()) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
		}
		if (webView != null) {
			// clearCache(true) also deletes the WebView's disk cache.
			webView.clearCache(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取数据
	private void initData() {
		// getExtras() is dereferenced directly, so callers must always launch with extras; a
		// missing key simply yields null, or false for isNoTitle.
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");
		token = getIntent().getExtras().getString("token");
		userId = getIntent().getExtras().getString("userId");
		userId = getIntent().getExtras().getString("userId");
		isNotitle = getIntent().getExtras().getBoolean("isNoTitle");
		// For the titles "OA" and 任务, canGoBack makes the back key call the page's AndoridBack()
		// instead of stepping back in WebView history.
		if (title != null && (title.equals("OA") || title.equals("任务"))) {
			 canGoBack = true;
		}
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled" })
	// 初始化控件
	private void initView() {
		framelayoutVideo = (FrameLayout) findViewById(R.id.framelayout_video);
		framelayoutVideo.setVisibility(View.GONE);

		framelayoutVideo2 = (FrameLayout) findViewById(R.id.framelayout_video2);
		framelayoutVideo2.setVisibility(View.GONE);

		flTitle = (FrameLayout) findViewById(R.id.rl_title);
		tvTitle = (TextView) flTitle.findViewById(R.id.tv_top_title);
		tvTitle.setText("");
		btnOk = (Button) flTitle.findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);

		// With isNotitle the whole title bar is hidden, so the back-button override below is never
		// installed.
		if (isNotitle) {
			flTitle.setVisibility(View.GONE);
		} else {
			AppMethod.initBaseTitle(this, title);
			// 如果是OA或任务页面，返回键交给网页处理
			if (title != null && (title.equals("OA") || title.equals("任务"))) {
				Button btnBack = (Button) findViewById(R.id.ib_top_back);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webView.loadUrl("javascript:AndoridBack()");
					}
				});
			}
		}
		
		// Routes the native close button through the page's AndroidWebView.closeVideo(), which
		// lands in the bridge's closeVideo with its reporting logic.
		findViewById(R.id.closeVideo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:window.AndroidWebView.closeVideo()");
			}
		});

		webView = (WebView) findViewById(R.id.webview_html);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);
		// JavaScript must be on for both the bridge and the javascript: URLs this class loads; DOM
		// storage and database let the page keep local data.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	// 初始化view
	private void initViewData() {
		// 在webview上创建对象
		webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		webView.loadUrl(url);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// A console message containing "AndoridBack" is treated as a request to close: the
				// keyboard is hidden and finish() is called. finish() does not return early, so
				// the video teardown below still runs, and any exception there is only printed.
				if (consoleMessage.message().indexOf("AndoridBack") != -1) {
					if (imm != null) {// 判断软键盘是否开启
						imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); // 强制隐藏键盘
					}
					finish();
					if (mVideoView!=null) {
						try {
							framelayoutVideo.setVisibility(View.GONE);
							framelayoutVideo2.setVisibility(View.GONE);
							mVideoView.stopPlayback();
							mVideoView.release(true);
							mVideoView.stopBackgroundPlay();
							IjkMediaPlayer.native_profileEnd();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
				return super.onConsoleMessage(consoleMessage);
			}
		};
		webView.setWebChromeClient(wvcc);
		// 设置所有的链接都在一个webview上跳转
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// 注：我们自定义的协议应该区别于现有的http/https等协议
				String scheme = Uri.parse(url).getScheme();
				if (TextUtils.equals("myapp", scheme)) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
					ret = true;
				}
				return ret;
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

	// 显示等待dialog
	private void showProgressDialog() {
		// Only one dialog exists at a time. The dismiss listener clears mDialog so that dismissal
		// by back key or cancel also allows the next call to show a fresh dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			// 分别设置弹出框的等待风格STYLE_SPINNER（圆形） STYLE_HORIZONTAL(条状)
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置等待信息
			mDialog.setMessage("正在加载 ，请等待...");
			// 进度是否确定
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			// 设置点击弹出框外部不会关闭
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	// 关闭等待dialog
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private class JsInterface {
		private boolean isTask= true;
		
		
		public JsInterface(Context context) {
		}
		
		@JavascriptInterface
		public String getToken() {
			return token;
		}
		
		@JavascriptInterface
		public String getUserId() {
			// A missing userId is turned into "" and stored, so the page never gets null; child
			// pages opened by goNewWebView carry no userId extra and therefore report "".
			if (userId==null) {
				userId = "";
			}
			return userId;
		}
		
		@JavascriptInterface
		public String getUserName() {
			return LoginUser.user == null ? "" : LoginUser.user.getUserName();
		}
		
		/**
		 * 获取用户信息（外部登录）
		 * @return
		 */
		@JavascriptInterface
		public String getUserInfo(){
			
			// Builds a JSON object with the keys token, name, userId and uty. Unlike getUserName
			// this dereferences LoginUser.user without a null check, so it requires a logged-in
			// user. uty is narrowed to int before it becomes a string.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("name", LoginUser.user.getUserName());
			map.put("userId", LoginUser.user.getUserid());
			map.put("uty", (int) LoginUser.getUty()+"");
			
			JSONObject jasonObject = new JSONObject(map);
			return jasonObject.toString();
		}
		
		//设置标题
		@JavascriptInterface
		public void setTitle(String title){
			// Stores the title before posting, because the handler reads the field rather than the
			// message.
			HtmlMainActivity.this.title = title;
			h5Handler.sendEmptyMessage(SETTITLE);
		}
		
		// 设置标题是否显示
		@JavascriptInterface
		public void setTitleVisible(boolean visible){
			
		}
		
		// 设置按钮（暂时只有一个按钮）
		@JavascriptInterface
		public void setButonVisible( boolean visible,String buttonStr,String methodStr){
			// Text and script are stored even when hiding, so a later show without new arguments
			// is not possible: every show call must pass them again.
			HtmlMainActivity.this.buttonStr = buttonStr;
			HtmlMainActivity.this.methodStr = methodStr;
			if (visible) {
				h5Handler.sendEmptyMessage(SETBUTTONVISIBLE);
			}else{
				h5Handler.sendEmptyMessage(HIDEBUTTON);
			}
		}

		// 下载文件并打开
		@JavascriptInterface
		public void getURLIntent(String url , String lx) { 
			// The target path is the download directory concatenated with the file name taken from
			// the URL. The task receives the target path, the URL and the page's type string, in
			// that order.
			String downloadFilePath = AppMethod.getDownloadFilePath(HtmlMainActivity.this, "downloadFile");
			String fileName = FileUtils.getFileName(url);
			MyTask task = new MyTask(); 
			task.execute(downloadFilePath+fileName,url,lx);//下载路径，地址，类型
		}
		
		/**
		 * Notification id 1 is fixed, so each new download notice replaces the previous one.
		 * Tapping opens the chooser intent built by openFiles.showFileChooser for the file, and
		 * FLAG_AUTO_CANCEL removes the notice on tap.
		 */
		private void initNofication(File file3){
			//创建显示通知管理器
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			//点击通知后的动作，这里是选择打开下载的文件
			PendingIntent pendingIntent = PendingIntent.getActivity
			                (HtmlMainActivity.this, 0, openFiles.showFileChooser(file3), 0);
			//创建通知
			Notification notification = new Notification.Builder(HtmlMainActivity.this)
				.setSmallIcon(R.drawable.app_logo)
			                .setTicker("文件下载成功")
			                .setContentTitle("文件位置")
			                .setContentText("打开文件管理器，示例平台/downloadFile/")
			                .setContentIntent(pendingIntent)
			                .setNumber(1)
			                .getNotification(); //需要注意build()是在API level 16及之后增加的，在API11中可以使用getNotificatin()来代替
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			//发送通知
			manager.notify(1, notification);
		}

		/**
		 * Downloads in doInBackground and, on success, returns [type, path]. onPostExecute posts a
		 * notification for "rar", opens a viewer with a fixed MIME type for "excel", "txt" or
		 * "pdf", and otherwise uses getMIMEType on the file's extension. An empty list shows a
		 * failure toast.
		 */
		private class MyTask extends AsyncTask<String, Integer, List<String>> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected List<String> doInBackground(String... params) {
				int flag = 0;
				List<String> list = new ArrayList<String>();
				flag = HttpUtils.downloadFile(params[0],params[1]);
				// A downloadFile result of 2 leaves the list empty, which onPostExecute treats as
				// failure; any other result counts as success.
				if (flag != 2) {
					list.add(params[2]);
					list.add(params[0]);
				}
				return list;
			}

			@Override
			protected void onProgressUpdate(Integer... progresses) {
			}

			@Override
			protected void onPostExecute(List<String> list) {
				if (!Utils.isEmpty(list)
						) {
					String result = list.get(0);
                    if(result.equals("rar")){
                    	initNofication(new File(list.get(1)));
                    }else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(new File(list.get(1)));
						if(result.equals("excel")){
							intent.setDataAndType(uri, "application/vnd.ms-excel");
						}else if(result.equals("txt")){
							intent.setDataAndType(uri, "text/plain");
						}else if(result.equals("pdf")){
							intent.setDataAndType(uri, "application/pdf");
						}else{
							intent.setDataAndType(uri, getMIMEType(new File(list.get(1))));
						}
						if ((intent != null)) {
							startActivity(intent);
						}
					}

				} else {
					Toast.makeText(HtmlMainActivity.this,
							"文件打开失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onCancelled() {
			}

		}

		/**
		 * 拨打电话
		 */
		@JavascriptInterface
		public void CallPhone(String phoneNumber) {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call. An empty number shows a toast instead.
			boolean isLack = PermissionsUtil.PermissionChecker(HtmlMainActivity.this, PERMISSION_CALL_PHONE);
			if(!isLack){
				if (!Utils.isEmpty(phoneNumber)) {
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					DialogUtils.showShortToast(HtmlMainActivity.this, "电话号码不能为空");
				}
			}
		}
		
		/**
		 * 发送短信
		 */
		@JavascriptInterface
		public void sendMsg(String phoneNumber,String conter) {
			// Opens the messaging app on an smsto: URI with the text in the "sms_body" extra; the
			// user still sends it.
			boolean isLack = PermissionsUtil.PermissionChecker(HtmlMainActivity.this, PERMISSION_SEND_MSG);
			if(!isLack){
				if (!Utils.isEmpty(phoneNumber)) {
					Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phoneNumber));
					intent.putExtra("sms_body", conter);
					startActivity(intent);
				} else {
					DialogUtils.showShortToast(HtmlMainActivity.this, "电话号码不能为空");
				}
			}
		}

		// 跳转新的界面
		@JavascriptInterface
		public void goNewWebView(String url) {
			// Opens a child copy of this activity for result with request code GOBACKWEBVIEW (3).
			// The token comes fresh from LoginUser rather than this page's token, and "" + title
			// turns a null title into the text "null".
			Intent intent = new Intent();
			intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("isNoTitle", isNotitle);
			String token = LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", "" + title);
			startActivityForResult(intent, GOBACKWEBVIEW);
		}

		// 调照相机
		@JavascriptInterface
		public void getCamera() {
			// The photo goes to a new path under the user's directory, saved in cameraPath.
			// Request code 0 makes onActivityResult encode that file and pass it to the page's
			// rtnCamera. Any setup exception is shown in a dialog.
			boolean isLack = PermissionsUtil.PermissionChecker(HtmlMainActivity.this, PERMISSION_CAMERA);
			if(!isLack){
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				try {
					cameraPath = PictureUtils.getImagePath(LoginUser.getUserDir());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					intent.putExtra("android.intent.extra.videoQuality", 0.3);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					DialogUtils.showMessageDialog(HtmlMainActivity.this, e);
				}
			}
		}

		// 调相册
		@JavascriptInterface
		public void getAlbum() {
			// Request code 1; onActivityResult resolves the picked image to a file path and
			// returns it to the page through rtnCamera.
			Intent picintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picintent, 1);
		}

		// 关闭当前页面
		@JavascriptInterface
		public void goBackWebView() {
			Intent intent = new Intent();
			// Result code 4 with request code 3 is what makes the parent page run refreshPyq() in
			// onActivityResult.
			setResult(GOBACK_WEBVIEW_RESULT, intent);

			if (imm != null) {//判断软键盘是否开启 
				imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //强制隐藏键盘 
			} 
			finish();
		}

		// 关闭当前页面
		@JavascriptInterface
		public void closeWebView() {
			finish();
		}

		/**
		 * 直播
		 * @param videoUrl 直播地址
		 * @param zhiboJiaoshiId 群组标识（qunId）
		 * @param kcId 课程标识
		 */
		@JavascriptInterface
		public void goZhiboActivity(String videoUrl, String zhiboJiaoshiId, String kcId) {
			// Uses the cached group when present. Otherwise it fetches the group by id through
			// IMCYunptQunService, caches it, and then opens the live screen. Both branches finish
			// this activity after starting ZhiboActivity, and a null fetch result only shows a
			// toast.
			IM_Qun im_Qun=IMQunAndDiscusCache.cache.getQun(zhiboJiaoshiId);
			if(im_Qun!=null){
				Intent intent = new Intent();
				intent.setClass(HtmlMainActivity.this, ZhiboActivity.class);
				intent.putExtra("im_Qun", im_Qun);
				intent.putExtra("position", 0);
				intent.putExtra("isZx", false);
				intent.putExtra("zbUrl", videoUrl);
				intent.putExtra("kcId", kcId);
				intent.putExtra("newMsg", im_Qun.getNewMsgNum());
				intent.putExtra("msg", (IMMsg)null);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("huihuatype", 1);
				startActivity(intent);
				
				if (imm != null) {//判断软键盘是否开启 
					imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //强制隐藏键盘 
				} 
				finish();
			}else{
				// Copied into a final local so the anonymous executor can capture it.
				final String qid=zhiboJiaoshiId;
				new ProgressExecutor<IM_Qun>(null, R.drawable.progress_bar_loading) {
					@Override
					public IM_Qun execute() throws Exception {
						IMCYunptQunService qunS = ClientFactory.createService(IMCYunptQunService.class);
						return qunS.getQun(qid);
					}
					@Override
					public void doResult(IM_Qun t) {
						if (t != null) {
							IMQunAndDiscusCache.cache.put(qid, t);
							Intent intent = new Intent();
							intent.setClass(HtmlMainActivity.this, ZhiboActivity.class);
							intent.putExtra("im_Qun", t);
							intent.putExtra("position", 0);
							intent.putExtra("isZx", false);
							intent.putExtra("zbUrl", videoUrl);
							intent.putExtra("newMsg", t.getNewMsgNum());
							intent.putExtra("msg", (IMMsg)null);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("huihuatype", 1);
							startActivity(intent);
							if (imm != null) {//判断软键盘是否开启 
								imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //强制隐藏键盘 
							} 
							finish();
						} else {
							DialogUtils.showShortToast(HtmlMainActivity.this, "群组不存在");
						}
					}
				}.start();
			}
			
		}
		/**
		 * 播放视频 
		 */
		@JavascriptInterface
		public void showVideo(String url0,String pingdaoID){
			// The two-argument form plays as non-live, passing isZhibo false.
			showVideo(url0,pingdaoID,false);
			
		}

		/**
		 * 播放视频 
		 */
		@JavascriptInterface
		public void showVideo(final String url0,final String pingdaoID,final boolean isZhibo){
			// Removing before posting keeps a single ticking chain even if showVideo is called
			// twice. The counter itself is not reset here, only after a report.
			startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
			startVideoTimeHandler.postDelayed(startVideoTimeRunnable, 1000);
			Log.e("push", "showVideo url:"+url0+",pingdaoID:"+pingdaoID);
			new ProgressExecutor<Void>(null, 0) {
    			String url = url0;
                @Override
                public Void execute() throws Exception {
                	// With no channel id no server record is created, and bofangId keeps whatever
                	// value it already had.
                	if (pingdaoID!=null) {
						ZzxxService client = ClientFactory.createService(ZzxxService.class);
						bofangId = client.addBoFangShu(pingdaoID);
					}
                    return null;
                }

                @Override
                public void doResult(Void t) {
                	// Only the main video area is shown here; the second area and
                	// framelayoutVideo2Visible are left unchanged.
                	if (url!=null&&!url.isEmpty()) {
                			framelayoutVideo.setVisibility(View.VISIBLE);
    						initVideo(url,true);
    						mVideoView.isZhibo(isZhibo);
					}
                }}.start();
			
			
		}
		
		/**
		 * 播放视频
		 */
		@JavascriptInterface
		public void showSrc(String videoPath) {
			String[] strs = url.split("/");
			if (videoPath!=null&&videoPath.length()>0) {
				// 相对路径时拼接当前页面的协议和主机
				if (!videoPath.startsWith("http")&&!videoPath.startsWith("https")) {
					videoPath = strs[0]+"//"+strs[2]+"/"+videoPath;
				}
				showVideoCanClose(videoPath,true);
			}
		}

		@JavascriptInterface
		public void startNewHtml(String url1){
			startNewHtml(url1, title);
		}
		
		@JavascriptInterface
		public void startNewHtml(String url1, String title1) {
			Intent intent = new Intent();
			intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
			intent.putExtra("url", url1);
			String token=LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", "" + title1);
			intent.putExtra("userId", LoginUser.user.getUserid());
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void startNewHtmlWithToken(String url1){
			startNewHtmlWithToken(url1, title);
		}
		
		@JavascriptInterface
		public void startNewHtmlWithToken(String url1, String title1) {
			// The target URL is first passed through LoginUser.genSsoUrl and the returned URL is
			// what the new page loads.
			String s = LoginUser.genSsoUrl(url1);
			Intent intent = new Intent();
			intent.setClass(HtmlMainActivity.this, HtmlMainActivity.class);
			intent.putExtra("url", s);
			String token=LoginUser.user.getUser().getToken();
			intent.putExtra("token", token);
			intent.putExtra("title", "" + title1);
			intent.putExtra("userId", LoginUser.getUserid());
			startActivity(intent);
		}
		
		/**
		 * 播放视频
		 */
		@JavascriptInterface
		public void showVideoCanClose(final String url0,final boolean isZhibo){
			// execute does nothing; the work is in doResult. It shows both video areas and marks
			// framelayoutVideo2Visible VISIBLE, which later stops closeVideo and the back key from
			// reporting the playback position.
			new ProgressExecutor<Void>(null, 0) {
	    			String url = url0;
                    @Override
                    public Void execute() throws Exception {
                        return null;
                    }

                    @Override
                    public void doResult(Void t) {
                        framelayoutVideo.setVisibility(View.VISIBLE);
                        framelayoutVideo2.setVisibility(View.VISIBLE);
                        framelayoutVideo2Visible = 	View.VISIBLE;
                        initVideo(url,true);
                        mVideoView.isZhibo(isZhibo);
                    }
                }.start();
		}
		@JavascriptInterface
		public void closeVideo(){
			// There are three paths. With a player and no background play, the position is
			// captured, the player is released, and the report runs in the executor. With
			// background play enabled, the player only moves to the background. With no player,
			// the ticker count is reported as is.
			startVideoTimeHandler.removeCallbacks(startVideoTimeRunnable);
			if (mVideoView != null) {
				if(!mVideoView.isBackgroundPlayEnabled()){
					// Captured before the player is stopped and released, so that it holds the
					// position reached during playback.
					final String time = mMediaController.getCurrentTime();
					mVideoView.stopPlayback();
					mVideoView.release(true);
					mVideoView.stopBackgroundPlay();
					new ProgressExecutor<Void>(null, 0) {
                        @Override
                        public Void execute() throws Exception {
                            // If the main area is already hidden, the per-second count is
                            // reported. Otherwise the areas are hidden through h5Handler so the
                            // views change on the main thread, and the reported value is the
                            // parsed position instead.
                            if (framelayoutVideo.getVisibility() == View.GONE) {
                    			ZzxxService client = ClientFactory.createService(ZzxxService.class);
                    			client.updateBoFanf(bofangId, timeUsedInSec);
                    			timeUsedInSec=0;
        					}else {
                                h5Handler.sendEmptyMessage(jscb_onConnectionClose);
                                if (framelayoutVideo2Visible!=View.VISIBLE) {
                                    if (bofangId != null) {
                                    	Integer second=0;
                                        if (time != null) {
                                            // The position is "h:mm:ss" or "mm:ss". For "1:02:03"
                                            // hms has 3 parts, so hour 1, minutes 2, seconds 3
                                            // give 3600 + 120 + 3 = 3723. For "05:30" hour stays
                                            // "0", which gives 330.
                                            String[] hms = time.split(":");
											String mini = hms[hms.length-2];
											String hour = "0";
											if (hms.length>2) {
												hour = hms[0];
											}
                                            second = Integer.valueOf(hour)*60*60+Integer.valueOf(mini)*60+Integer.valueOf(hms[hms.length-1]);
                                            ZzxxService client = ClientFactory.createService(ZzxxService.class);
                                            client.updateBoFanf(bofangId, second);
                                        }
                                        // Clearing bofangId means a second close does not report
                                        // the same record again on this path.
                                        bofangId=null;
									}
                                    timeUsedInSec=0;
								}
        					}
                            return null;
                        }

                        @Override
                        public void doException(Exception ex) {
                            // Any failure in execute, such as a server or parse error, still hides
                            // both areas and resets the remembered visibility.
                            framelayoutVideo.setVisibility(View.GONE);
                            framelayoutVideo2.setVisibility(View.GONE);
                            framelayoutVideo2Visible = 	View.GONE;
                            super.doException(ex);
                        }

                        @Override
                        public void doResult(Void t) {

                        }}.start();
					
				}else{
					mVideoView.enterBackground();
				}
				
				// Ends the native profiling that initVideo started with native_profileBegin.
				IjkMediaPlayer.native_profileEnd();
			}else {
				new ProgressExecutor<Void>(null, 0) {

					@Override
					public Void execute() throws Exception {
						ZzxxService client = ClientFactory.createService(ZzxxService.class);
						client.updateBoFanf(bofangId, timeUsedInSec);
						timeUsedInSec=0;
						return null;
					}

					@Override
					public void doException(Exception ex) {
						framelayoutVideo.setVisibility(View.GONE);
						framelayoutVideo2.setVisibility(View.GONE);
						framelayoutVideo2Visible = 	View.GONE;
						super.doException(ex);
					}

					@Override
					public void doResult(Void t) {

					}}.start();
			}
			
			
		}

		@JavascriptInterface
		public void ziZhiYiXiGoCeping(String sjId,String kmh){
			// Passes an empty time limit, so h5GoCeping skips the confirmation dialog and goes
			// straight to getCepingDataAndGoCePing.
			isTask=false;
			h5GoCeping(sjId, null, null, "", (short)0, null,kmh);
		}
		/**
		 * 评测，有限时条件时先确认
		 * @param sjId 试卷ID
		 * @param h5Lxjcjh 练考交易号
		 * @param endTime 评测结束时间
		 * @param timeLimitString 限时条件
		 */
		@JavascriptInterface
		public void h5GoCeping(final String sjId,final String h5Lxjcjh,final Timestamp endTime,
				final String timeLimitString,final short module,final String pk,final String kmh) {
			// The dialog appears only for a non-null, non-empty limit other than "0"; for example
			// "30" asks first, while "" or "0" goes straight on. Cancelling sends jscb_onBack,
			// which calls the page's jscb.goBlack().
			if (timeLimitString != null && !timeLimitString.isEmpty()&&!"0".equals(timeLimitString)) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(HtmlMainActivity.this, R.drawable.icon_warning, "提示", "该评测有限时条件，是否开始进行评测？", "确定", "取消");
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                    	getCepingDataAndGoCePing(sjId, h5Lxjcjh, endTime, timeLimitString, module, pk, kmh);
                        confirmDialog.dismiss();
                    }
                    @Override
                    public void doCancel() {
                    	h5Handler.sendEmptyMessage(jscb_onBack);
                        confirmDialog.dismiss();
                    }
                });
			}else {
				getCepingDataAndGoCePing(sjId, h5Lxjcjh, endTime, timeLimitString, module, pk,kmh);
			}
		}
		
		private void getCepingDataAndGoCePing(final String sjId, final String h5Lxjcjh, final Timestamp endTime,
				final String timeLimitString, final short module, final String pk,final String kmh) {
		}
		
		@JavascriptInterface
		public void ziZhiYiXiGoDaTiBaoGao(String sjId,String kmh,String lxjcjh){
			// Argument order differs between the two methods: (sjId, kmh, lxjcjh) maps to
			// h5GoDaTiBaoGao(sjId, lxjcjh, 0, null, kmh).
			isTask=false;
			h5GoDaTiBaoGao(sjId,lxjcjh,(short)0,null,kmh);
		}
		/**
		 * 答题报告
		 * @param sjId
		 * @param lxjcjh
		 * @param kmh
		 */
		@JavascriptInterface
		public void h5GoDaTiBaoGao( String sjId,String lxjcjh, short module,String pk,String kmh) {
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are started only while external storage reports MEDIA_MOUNTED; otherwise a
			// centred toast says an SD card is needed.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast t = Toast.makeText(HtmlMainActivity.this, "需要SD卡。", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				DownloaderTask task = new DownloaderTask();
				task.execute(url);
			}
		}
	}

	/**
	 * Expects a URL whose file name follows "&name=". The part before that marker is wrapped by
	 * ClientFactory.genSsoUrl and fetched, and the body is saved under that name. The saved name
	 * is returned on success and null on any failure.
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// For "...&name=a%20b.pdf" the name becomes "a b.pdf". Without "&name=", indexOf gives
			// -1, so the name starts at index 5 and the later substring(0, -1) throws; the catch
			// below then returns null.
			String fileName = url.substring(url.indexOf("&name=") + 6);
			fileName = URLDecoder.decode(fileName);
			String directory = AppMethod.getSaveFilePath(HtmlMainActivity.this, "downloadFile");
			File file = null;

			File dir = new File(directory);
			if (!dir.exists())
				dir.mkdirs();
			file = new File(directory, fileName);
			// A name that resolves outside the download directory, such as "../x", ends the task
			// with null, which shows the connection-error toast.
			if (!isInsideDir(dir, file)) {
				return null;
			}

			if (file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				String myUrl = ClientFactory.genSsoUrl(url.substring(0, url.indexOf("&name=")), null, null);
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(myUrl);
				HttpResponse response = client.execute(get);

				// Only HTTP 200 writes the file; any other status returns null.
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();

					// writeToSDCard resolves the same directory and throws RuntimeException on
					// write errors; the catch below turns that into a null result.
					writeToSDCard(fileName, input);

					input.close();
				} else {
					fileName = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				fileName = null;
			}
			return fileName;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog that onPreExecute opened, for both success and failure.
			closeProgressDialog();
			if (result == null) {
				Toast t = Toast.makeText(HtmlMainActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				Toast t = Toast.makeText(HtmlMainActivity.this, "已保存到SD卡。", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();

				// Rebuilds the saved file's path from the same directory and opens it with a
				// viewer chosen by getFileIntent.
				File directory = new File(AppMethod.getSaveFilePath(HtmlMainActivity.this, "downloadFile"));
				File file = new File(directory, result);
				Log.i("tag", "Path=" + file.getAbsolutePath());
				Intent intent = getFileIntent(file);
				startActivity(intent);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Builds a VIEW intent with a file: URI and the extension-based MIME type. NEW_TASK is added
	 * so the intent can be started from any context.
	 */
	public Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Log.i("tag", "type=" + type);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	/**
	 * 判断文件MimeType的方法
	 */
	@SuppressLint("DefaultLocale")
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
				end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
				end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}

	/**
	 * Writes only when external storage is mounted. Otherwise it logs and returns without writing
	 * and without throwing.
	 */
	public void writeToSDCard(String fileName, InputStream input) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dir = AppMethod.getSaveFilePath(HtmlMainActivity.this, "downloadFile");
			File temp = new File(dir, fileName);
			// Repeats the containment check, so that this public method rejects escaping names on
			// its own with IllegalArgumentException.
			if (!isInsideDir(new File(dir), temp)) {
				Log.i("tag", "Invalid file name: " + fileName);
				throw new IllegalArgumentException("Invalid file name: " + fileName);
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(temp);
				// Copies in 2048-byte chunks until read returns -1. The stream is also closed in
				// finally, so it is released when a write fails.
				byte[] b = new byte[2048];
				int j = 0;
				while ((j = input.read(b)) != -1) {
					fos.write(b, 0, j);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.i("tag", "NO SDCard.");
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps a directory "/d/dl" from matching "/d/dl2/x", and the directory itself does not count
	 * as inside. Any IOException counts as outside.
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@JavascriptInterface
	public void toActivity(String actName) {
		if (TextUtils.equals(actName, "a")) {

		}
	}

	/**
	 * Only the back key with WebView history available is handled here, and the event is consumed.
	 * Any running video is stopped first, then the page handles back through AndoridBack() when
	 * canGoBack is set, or the WebView steps back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (mVideoView != null) {
				if (!mVideoView.isBackgroundPlayEnabled()) {
					framelayoutVideo.setVisibility(View.GONE);
					framelayoutVideo2.setVisibility(View.GONE);
					final String time = mMediaController.getCurrentTime();
					mVideoView.stopPlayback();
					mVideoView.release(true);
					mVideoView.stopBackgroundPlay();
					
					new ProgressExecutor<Void>(null, 0) {
                        @Override
                        public Void execute() throws Exception {
                            // Reported only when the second video area was not shown and a record
                            // id exists. "h:m:s" and "m:s" are parsed and any other shape counts
                            // as 0; for example "12:07" gives 12 * 60 + 7 = 727.
                            if (framelayoutVideo2Visible != View.VISIBLE && bofangId != null) {
                                int hour = 0;
                                int min = 0;
                                int sec = 0;
                                String[] hms = time.split(":");
                                if (hms.length == 3) {
                                    // 小时计入总秒数
                                    hour = Integer.parseInt(hms[0]);
                                    min = Integer.parseInt(hms[1]);
                                    sec = Integer.parseInt(hms[2]);
                                } else if (hms.length == 2) {
                                    min = Integer.parseInt(hms[0]);
                                    sec = Integer.parseInt(hms[1]);
                                }
                                int mini = hour * 60 * 60 + min * 60 + sec;
                                ZzxxService client = ClientFactory.createService(ZzxxService.class);
                                client.updateBoFanf(bofangId, mini);
                                bofangId=null;
							}
                            return null;
                        }

                        @Override
                        public void doResult(Void t) {

                        }}.start();
					
				}else{
					mVideoView.enterBackground();
				}
				IjkMediaPlayer.native_profileEnd();
			}
			if (canGoBack) {
				webView.loadUrl("javascript:AndoridBack()");
			} else {
				webView.goBack();
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		// Reached when onKeyDown passes back to the base class, meaning the WebView has no
		// history. The player is torn down without any report, exceptions are only printed, and
		// the base class then closes the activity.
		if (mVideoView != null) {
			try {
				framelayoutVideo.setVisibility(View.GONE);
				framelayoutVideo2.setVisibility(View.GONE);
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
				IjkMediaPlayer.native_profileEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (imm != null) {//判断软键盘是否开启 
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //强制隐藏键盘 
		} 
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		String[] filePathColumn;
		Cursor cursor;
		String picturePath;
		int columnIndex;

		// Request codes: 3 is a child page from goNewWebView, 0 the camera, 1 the album, and 111
		// passes an optional "lxjcjh" extra to jscb.goBlack.
		switch (requestCode) {
		case 3:
			if (resultCode == 4) {
				webView.loadUrl("javascript:refreshPyq()");
			}
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				try {
					// Spaces and newlines are stripped from the encoded image so that it fits
					// inside the single-quoted JavaScript string literal.
					webView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(cameraPath).replace(" ", "").replace("\n", "") + "')");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		case 1:
			// 相册调用方法初始化
			if (resultCode == RESULT_OK) {
				cursor = null;
				try {
					uri = data.getData();
					filePathColumn = new String[] { MediaStore.Images.Media.DATA };
					// Looks up the MediaStore DATA column for the picked URI to get a file path.
					// Any failure, including a cancelled pick with no data, is logged, and the
					// cursor is closed in finally.
					cursor = getBaseContext().getContentResolver().query(uri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
					webView.loadUrl("javascript:rtnCamera('" + PictureUtils.encode(picturePath).replace(" ", "").replace("\n", "") + "')");
				} catch (Exception e2) {
					e2.printStackTrace();
					Log.i("TAG", "e=" + e2);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			break;
		case 111:
			if (data != null && data.hasExtra("lxjcjh")) {
				String lxjcjh = data.getStringExtra("lxjcjh");
				webView.loadUrl("javascript:jscb.goBlack('" + lxjcjh + "')");
			} else {
				webView.loadUrl("javascript:jscb.goBlack()");
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SuppressLint("NewApi")
	public void setOnClickIsFullScreen() {
		// 视屏变化，点击的竖屏按钮切换为横屏状态，并隐藏webView
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoWhidth = framelayoutVideo.getWidth();
			videoHeight = framelayoutVideo.getHeight();
			marginsTop = (int) framelayoutVideo.getY();
			this.setRequestedOrientation(0); // 设置为横屏
			webView.setVisibility(View.GONE); // 隐藏webview控件
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dmWandH[1], dmWandH[0]);// 设置视频控件的宽和高
			framelayoutVideo.setLayoutParams(params);
			framelayoutVideo2.setVisibility(View.GONE);

		} else {
			this.setRequestedOrientation(1); // 设置为竖屏
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWhidth, videoHeight);// 设置视频控件的宽和高
			params.setMargins(0, marginsTop, 0, 0);
			framelayoutVideo.setLayoutParams(params);
			webView.setVisibility(View.VISIBLE); // 显示webview控件
			framelayoutVideo2.setVisibility(framelayoutVideo2Visible);
		}
	}

	// 添加视频View
		@Override
		public void initVideo(String videoPath,boolean isStart) {
			String mVideoPath = videoPath;
			Uri mVideoUri = null;
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (!TextUtils.isEmpty(intentAction)) {
				if (intentAction.equals(Intent.ACTION_VIEW)) {
					mVideoPath = intent.getDataString();
				} else if (intentAction.equals(Intent.ACTION_SEND)) {
					mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					// On those old devices only android.resource URIs are accepted, as a path; an
					// empty, content or any other scheme closes the activity.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						String scheme = mVideoUri.getScheme();
						if (TextUtils.isEmpty(scheme)) {
							if (imm != null) {
								imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); // 强制隐藏键盘
							}
							finish();
							return;
						}

						if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
							mVideoPath = mVideoUri.getPath();
						} else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
							if (imm != null) {
								imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); // 强制隐藏键盘
							}
							finish();
							return;
						} else {
							if (imm != null) {
								imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); // 强制隐藏键盘
							}
							finish();
							return;
						}
					}
				}
			}

			if (!TextUtils.isEmpty(mVideoPath)) {
				new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
			}

			// init UI
			mMediaController = new AndroidMediaController(this, true);
			mMediaController.setClickIsFullScreenListener(this);
			// init player
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");

			mVideoView = (IjkVideoView) findViewById(R.id.video_view);
			mVideoView.setMediaController(mMediaController);
			// A non-null path wins even when it is empty; with neither a path nor a URI the
			// activity finishes.
			if (mVideoPath != null) {
				mVideoView.setVideoPath(mVideoPath);
			} else if (mVideoUri != null) {
				mVideoView.setVideoURI(mVideoUri);
			} else {

				if (imm != null) {
					imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); // 强制隐藏键盘
				}
				finish();
				return;
			}
			if(isStart&&checkCanStart)
				mVideoView.start();
		}

		@Override
		public ITrackInfo[] getTrackInfo() {
			if (mVideoView == null)
				return null;

			return mVideoView.getTrackInfo();
		}

		@Override
		public void selectTrack(int stream) {
			mVideoView.selectTrack(stream);
		}

		@Override
		public void deselectTrack(int stream) {
			mVideoView.deselectTrack(stream);
		}

		@Override
		public int getSelectedTrack(int trackType) {
			if (mVideoView == null)
				return -1;
			return mVideoView.getSelectedTrack(trackType);
		}
		/**
		 * 当前播放时间
		 */
		public String getControllerCurrentTime(){
			// Returns "0" before any video has been set up.
			return  mMediaController!=null?mMediaController.getCurrentTime():"0";
		}
		
		/**
		 * 是否支持回退
		 */
		private boolean canGoBack = false;
		/**
		 * Second gate, besides the isStart argument, that initVideo checks before starting
		 * playback.
		 */
		private boolean checkCanStart = true;
}
