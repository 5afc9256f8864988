/*
 * Shows a picture passed as a byte array, with a custom title bar holding the given title and a
 * back button. onCreate reads the "title" and "bytePic" extras. Then initView finds the views and
 * hides the unused parts of the shared layout, initViewData decodes the bytes into the image view,
 * and initListener wires the back button. initViewData depends on the views that initView finds,
 * so that order must stay.
 */
package com.dortavo.yxx.android.hd.tz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

import eb.android.utils.PictureUtils;

public class ShowImageActivity extends BaseActivity{

	private Button btnBack;
	private TextView tvTitle;
	private ImageView imgPic;
	
	private String title;
	private byte[] bytePic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//如果我们要使用自定义标题.xml ,必须得写这一句
		
		this.setContentView(R.layout.xsjz_xiaoti_dtk);//加载布局
		// Setting the custom title layout has to come after setContentView, just as
		// requestWindowFeature above has to come before it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);
		
		title = getIntent().getExtras().getString("title");
		bytePic = (byte[]) getIntent().getExtras().get("bytePic");
		
		initView();
		initViewData();
		initListener();
	}
	
	private void initView(){
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		btnBack = (Button) this.findViewById(R.id.ib_top_back);
		
		Button btnMore = (Button) this.findViewById(R.id.btn_top_ok);
		btnMore.setVisibility(View.GONE);
		
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.top);
		layout.setVisibility(View.GONE);
		
		SFWebView sfwv = (SFWebView) this.findViewById(R.id.fx_tm_webview);
		sfwv.setVisibility(View.GONE);
		
		imgPic = (ImageView)this.findViewById(R.id.fx_xt_img);
		imgPic.setVisibility(View.VISIBLE);
	}
	private void initViewData(){
		tvTitle.setText(title);
		Bitmap bm = PictureUtils.Bytes2Bimap(bytePic);	
		imgPic.setImageBitmap(bm);
		
		// The attacher wraps the image view after its bitmap is set and is not kept in a field.
		new PhotoViewAttacher(imgPic);
	}
	private void initListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar button behaves like the system back key.
				onBackPressed();
			}
		});
	}
}
