/*
 * Lets the user crop a chosen picture into a profile icon and upload it. The picture path arrives
 * as an intent extra. It is loaded at a reduced size, turned upright and shown in the crop layout.
 * Confirming cuts out the framed area, shrinks it to 120 by 120, compresses it to JPEG and uploads
 * it in the background. When the upload succeeds, the bytes and the new icon id go back to the
 * calling screen with result code 11.
 */
package com.dortavo.yxx.android.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.view.ClipImageLayout;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 更换头像
 */
public class ChangeHeadPhotoActivity extends BaseActivity {
	private ClipImageLayout mClipImageLayout;
	private Button btnClip, btnBack;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_head_photos);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		btnClip = (Button) findViewById(R.id.btn_change_ok);
		btnBack = (Button) findViewById(R.id.btn_change_back);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
	}

	private void initData() {
		Intent intent = getIntent();
		// The extras must exist and hold "path". The same path later supplies the file name sent
		// with the upload.
		path = intent.getExtras().getString("path");
		// The picture is decoded against 480 by 800 bounds and then rotated by its stored
		// orientation, so the crop view shows it upright.
		int degree = PictureUtils.readPictureDegree(path);
		Bitmap mBitmap = PictureUtils.rotaingImageView(degree,
				PictureUtils.getSmallBitmap(path, 480, 800));
		mClipImageLayout.setBg(mClipImageLayout.getmZoomImageView(), mBitmap);
	}

	private void initListener() {
		btnClip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clip() returns only the part inside the crop frame, which is then scaled to a
				// fixed 120 by 120 icon.
				Bitmap bitmap = PictureUtils.getBitmapResize(mClipImageLayout.clip(), 120, 120);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// These bytes are final so the executor's callbacks can read them. They are both
				// uploaded and handed back in the result intent.
				final byte[] datas = baos.toByteArray();
				ProgressExecutor<IM_Icon> uploadPhoto = new ProgressExecutor<IM_Icon>(
						ChangeHeadPhotoActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public IM_Icon execute() throws Exception {
						IMCIconService service = ClientFactory
								.createService(IMCIconService.class);
						File file = new File(path);
						String mc = file.getName();
						Log.e("张三测试上传图片参数", "LoginUser.getUserid() = "
								+ LoginUser.getUserid() + ", mc = " + mc);
						return service.uploadMyIcon(LoginUser.getUserid(), datas, mc);
					}

					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						ex.printStackTrace();
					}

					@Override
					public void doResult(IM_Icon icon) {
						Intent intent = new Intent();
						intent.putExtra("bitmap", datas);
						intent.putExtra("iconId", icon.getIconid());
						if(LoginUser.isParent()||LoginUser.isStudent()){
							if(datas!=null){
								intent.putExtra("isShow",true);
							}
							intent.setClass(getBaseContext(), SettingActivity.class);
						}else{
							intent.setClass(getBaseContext(), MainActivity.class);
							intent.putExtra("isShow",true);
							intent.putExtra("type", 888);
							((ZnpcApplication)getApplication()).setTag("设置");
						}
						// The intent is returned under result code 11 to the activity that started
						// this one, and then this screen closes.
						setResult(11,intent);
						ChangeHeadPhotoActivity.this.finish();
					}
				};
				uploadPhoto.start();

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back closes the screen without setting a result, so nothing is uploaded.
				finish();
			}
		});
	}
}
