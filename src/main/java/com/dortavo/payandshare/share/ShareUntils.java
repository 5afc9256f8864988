/*
 * Builds a popup grid of share targets at the bottom of the screen and carries out QQ, Qzone and
 * WeChat shares. The constructor copies the app ids from the ShareEntity into the Constants
 * singleton and creates the WeChat and Tencent API objects. It then builds the grid and shows it
 * at once. Subclasses can append grid items by overriding the two data methods and the
 * click-listener factory. WeChat shares download a thumbnail in an AsyncTask before sending, and
 * Qzone shares are posted to the main thread.
 */
package com.dortavo.payandshare.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.payandshare.R;
import com.dortavo.payandshare.common.BitmapUtil;
import com.dortavo.payandshare.common.Utils;
import com.dortavo.payandshare.share.qq.BaseUIListener;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareUntils {
	
	/**
	 * Icons and labels actually shown, filled by getAdapter. They are static, so the latest
	 * instance overwrites them.
	 */
	public static String[] mLastNames;
	public static int[] mLastImages;
	/**
	 * Default icons and labels, kept in parallel. Index i here is grid position i in
	 * ShareItemOnClickListener.
	 */
	public static int[] mImages = new int[] { R.drawable.qq_icon, R.drawable.qzone_icon, R.drawable.wx_icon, R.drawable.wx_zone_icon, R.drawable.weibo_icon };
	public static String[] mNames = new String[] { "QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博" };
	/**
	 * Static and replaced on every construction, so all instances share the last Tencent object.
	 */
	public static Tencent mTencent;
	private GridView gridView;
	private IWXAPI api;

	private PopupWindow mPopupWindow;
	public ShareEntity mShareEntity;
	private Activity activity;
	/**
	 * The order matters. initAppID must run before registerApi, which reads Constants APP_ID.
	 * initPopGridview creates mPopupWindow, which openPopWindow then shows.
	 */
	public ShareUntils(Activity activity, View parent, ShareEntity mShareEntity){
		this.activity = activity;
		this.mShareEntity = mShareEntity;
		this.parent = parent;
		initAppID();
		registerApi();
		initPopGridview(activity);
		openPopWindow(parent);
	}

	/**
	 * 初始化分享需要的id
	 */
	public void initAppID(){
		// These write into the shared Constants singleton. APP_KEY receives the Weibo id.
		Constants.getInstance().APP_ID = mShareEntity.getQqAppId();
		Constants.getInstance().APP_KEY = mShareEntity.getWbAppId();
		Constants.getInstance().WX_APP_ID= mShareEntity.getWxAppId();
	}

	/**
	 * 在子类里面实现
	 * @return
	 */
	public int[] getShareImgData(){
		// Returning null adds nothing. A non-null array is appended after the five default icons.
		return null;
	}

	/**
	 * 在子类里面实现
	 * @return
	 */
	public String[] getShareTextData(){
		// Returning null adds nothing. A non-null array is appended after the five default labels.
		return null;
	}

	/**
	 * 在子类里面实现
	 * @return
	 */
	public AdapterView.OnItemClickListener getOnItemClickListener(Activity activity, PopupWindow mPopupWindow, ShareEntity shareEntity, ShareUntils mShareUntils){
		AdapterView.OnItemClickListener onItemClickListener = new ShareItemOnClickListener(activity, mPopupWindow, shareEntity, mShareUntils);

		return onItemClickListener;
	}
	
	
	public void openPopWindow(View parent){
		// Full width, anchored to the bottom of the window that holds parent.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	private View parent;
	
	
	public PopupWindow initPopGridview(final Activity context) {

		View contentView =  context.getLayoutInflater().inflate(R.layout.share_pop_gridview_window, null);
		gridView = (GridView) contentView.findViewById(R.id.gridView);
		// The adapter is set before the popup exists. The listener is attached afterward because
		// it needs the popup reference.
		gridView.setAdapter(getAdapter(context));
		
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// A background drawable plus focusable lets Back or an outside tap close the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.animation);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);   
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Passing this lets taps call back into this object's share methods.
		gridView.setOnItemClickListener(getOnItemClickListener(context, mPopupWindow, mShareEntity, this));
		return mPopupWindow;
	}
	
	/**
	 * Returns a's elements followed by b's. For example, lengths 5 and 2 give 7 slots, with b at
	 * indexes 5 and 6.
	 */
	String [] concat(String [] a,String [] b){
		String [] c= new String[a.length+b.length];  
		System.arraycopy(a, 0, c, 0, a.length);  
		System.arraycopy(b, 0, c, a.length, b.length);  
		return c;
	}
	
	int []concats (int []a,int []b){
	int []c = new int[a.length+b.length];
	System.arraycopy(a,0,c,0,a.length);
	System.arraycopy(b,0,c,a.length,b.length);
	return c;
	}

    /**  
     * 得到默认的适配器
     * @param context
     * @return 适配器
     */ 
	public ListAdapter getAdapter(Activity context) {
		
		// Each override is called twice here, so it should return the same array on both calls.
		if (getShareImgData() != null)
			mLastImages = concats(mImages, getShareImgData());
		else
			mLastImages = mImages;
		
		if (getShareTextData() != null)
			mLastNames = concat(mNames, getShareTextData());
		else
			mLastNames = mNames;
				
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Loops over the icon count and reads labels by the same index. The label array needs at
		// least as many entries: the defaults give five maps.
		for (int i = 0, len = mLastImages.length; i < len; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", mLastImages[i]);
			map.put("name", mLastNames[i]);
			data.add(map);
		}
		// The "image" and "name" keys bind to imageView and textView in each grid cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data, R.layout.share_pop_gridview_item, new String[] { "image", "name" }, new int[] { R.id.imageView, R.id.textView });
		return simpleAdapter;
	}


	 /**
	 * 注册微信api
	 */
	private void registerApi() {
		// The WeChat API takes its id straight from the entity. The Tencent instance uses APP_ID,
		// which initAppID copied first.
		api=WXAPIFactory.createWXAPI(activity, mShareEntity.getWxAppId());
		//将该app注册到微信
		api.registerApp(mShareEntity.getWxAppId()); 
		mTencent = Tencent.createInstance(Constants.getInstance().APP_ID, activity);
	}


	/**
	 * 分享到微信
	 */
	public  void wechatShare(int flag){    	
		// Nothing is sent if the entity is null or its title is empty. The actual send happens in
		// DownImage.onPostExecute, after the thumbnail loads.
		if (mShareEntity != null && !Utils.isEmpty(mShareEntity.getTitle())){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareEntity.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mShareEntity.getTitle();
			msg.description = mShareEntity.getShort_title();
			/*************爬取网络图片*************/
			DownImage downImage = new DownImage(flag,msg);
			String  imgUrl = mShareEntity.getType_img();
			downImage.execute(imgUrl);

		}
	}
	/**
	 * The shareType parameters of the share methods below shadow this field.
	 */
	private int shareType = 1;

	//分享到QQ
	public  void shareToQQ(int shareType) {
		// Shares at once on the calling thread, using the title as both title and summary.
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareEntity.getUrl());//点击跳转的目的地
		params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareEntity.getTitle());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareEntity.getType_img());  //分享的图片
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareEntity.getTitle());
		mTencent.shareToQQ(activity, params, new BaseUIListener(activity));

	}

	/**
	 * 分享QQ空间
	 */
	public  void shareToQzone(int shareType) {
		if (mShareEntity != null && !Utils.isEmpty(mShareEntity.getTitle())){
			Bundle params = new Bundle();
			// Image-and-text share whose image list holds only the entity's single image URL.
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
			params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mShareEntity.getTitle());//标题
			params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mShareEntity.getShort_title());//摘要
			params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mShareEntity.getUrl());//内容地址
			ArrayList<String> imageUrls = new ArrayList<String>();
			String  imgUrl = mShareEntity.getType_img();
			imageUrls .add(imgUrl);
			params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
			// The grid passes 1 here, which makes doShareToQQ choose shareToQzone.
			doShareToQQ(params, shareType);
		}
	}


	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if(shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE){
			}
		}
		@Override
		public void onComplete(Object response) {
		}
		@Override
		public void onError(UiError e) {
		}
	};
	private void doShareToQQ(final Bundle params,final int shareType) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					if (shareType==0) {
						mTencent.shareToQQ(activity, params, new BaseUIListener(activity));
					}else if (shareType==1) {
						mTencent.shareToQzone(activity, params,new BaseUIListener(activity));
					}
				}
			}
		});
	}

	
	/**  
	* 网络图片的加载，下载
	* 
	*/  
	class DownImage extends AsyncTask<String, String, Bitmap>{
		/**
		 * flag 0 selects the chat scene in onPostExecute; any other value selects the timeline.
		 */
		private int flag = 0;
		private WXMediaMessage wxMsg;
		public DownImage(int flag,WXMediaMessage wxMsg) {
			this.flag  = flag;
			this.wxMsg = wxMsg;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first URL is used.
			String imgurl = params[0];
			URL myfileUrl = null;
			Bitmap bitmap = null;
			// With no image URL, the entity's drawable logo becomes the thumbnail.
			if (Utils.isEmpty(imgurl)){
				BitmapDrawable bd = (BitmapDrawable) activity.getResources().getDrawable(mShareEntity.getDrawableLogo());
				bitmap = bd.getBitmap();
			} else{
				try {
					myfileUrl = new URL(imgurl);
					// Passes 100, 100 to BitmapUtil. If this fails, the exception is printed, null
					// is returned, and onPostExecute still sends the message.
					bitmap  = BitmapUtil.getBitmapFromStream(myfileUrl.openStream(), 100, 100);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap thumb) {
			// Runs on the UI thread once the download finishes, so the send always follows the
			// thumbnail step.
			wxMsg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current millisecond time gives each request its own transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message=wxMsg;
			req.scene = flag ==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;  
			api.sendReq(req);
		}
	}

}
