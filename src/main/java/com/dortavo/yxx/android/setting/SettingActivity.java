/*
 * Drives a settings screen that shows the logged-in user's name and avatar, and wires buttons for
 * a user-info screen, deleting the user directory, and a confirmed logout. The avatar is read from
 * the head-photo file; when that file is missing, it is fetched from the icon service on a
 * ProgressExecutor, written to that path and shown, and the icon id is saved in the "znpc_sp"
 * preferences. Tapping the avatar offers the camera or the gallery when
 * PermissionsUtil.PermissionChecker returns false for the camera permission. onActivityResult then
 * hands the chosen image path to ChangeHeadPhotoActivity and finishes this screen.
 */
package com.dortavo.yxx.android.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DialogUtils;

import eb.android.DialogAction;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity{
	/**
	 * Permission list checked before the photo-source dialog is offered.
	 */
	static final String[] PERMISSION_CAMERA = new String[] {
        "android.permission.CAMERA"
	};
	
	protected LinearLayout btnXgma;
	protected LinearLayout btnQlhh;
	protected LinearLayout btnGyyunpt;
	private TextView tvAppName;
	protected Button btnExit;

	/**
	 * Holds the latest confirm dialog so onDestroy can dismiss it; each button click that opens a
	 * dialog replaces it.
	 */
	protected Dialog dlg;
	private LinearLayout llSetting;
	private ImageView headPhoto;
	/**
	 * Set just before the camera intent starts and read back in onActivityResult for request code
	 * 0.
	 */
	private String fn;//相机相片路径
	/**
	 * Icon id passed in by the launching intent, compared with the id stored under "iconId".
	 */
	private String iconId;
	/**
	 * Private preferences that hold "iconId" and are also passed to
	 * MainActivity.menuSettingListener.
	 */
	private SharedPreferences spZyse;
	
	/**
	 * Last popup opened from the title button, kept so that an item click can close its window.
	 */
	private TitltPopMenu menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are loaded first because initTitle, initHeadData and the listeners all use
		// spZyse.
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		setContentView(R.layout.setting_layout);
		// initView must run before the other init calls, since they use the views it looks up.
		initView();
		initTitle();
		initHeadData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps an open dialog from outliving its window when the activity is
		// destroyed.
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	}

	protected void initView(){
		btnXgma = (LinearLayout) findViewById(R.id.layout_setting_xgmm);//修改密码
		btnQlhh = (LinearLayout) findViewById(R.id.layout_setting_qlhh);//清理缓存
		btnGyyunpt = (LinearLayout) findViewById(R.id.layout_setting_gyyunpt);//关于云平台
		tvAppName = (TextView) findViewById(R.id.tv_setting_appname);
		tvAppName.setText("关于" + getString(R.string.app_name));
		btnExit = (Button) findViewById(R.id.exit);
		llSetting = (LinearLayout) findViewById(R.id.ll_setting_touxiang);
		headPhoto = (ImageView) findViewById(R.id.iv_setting_touxiang);//设置头像
	}
	private void initTitle() {

		TextView userName = (TextView) findViewById(R.id.edTitleText);
		// With no logged-in user, the title keeps its layout text.
		if (LoginUser.user != null){
			userName.setText(LoginUser.user.getUserName());
		}
		Button btKm = (Button) findViewById(R.id.btKm);
		btKm.setVisibility(View.GONE);
		ImageButton btChoose = (ImageButton) findViewById(R.id.btchoose);
		btChoose.setOnClickListener(new View.OnClickListener() {
			// Created once per click listener and reused by every popup; the chosen bean goes to
			// MainActivity.menuSettingListener.
			AdapterView.OnItemClickListener chooseClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TitleMenuBean bean = (TitleMenuBean) parent.getItemAtPosition(position);
					MainActivity.menuSettingListener(bean,SettingActivity.this,spZyse);
					// The null check covers an item click arriving before any popup has been
					// built.
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				
				int popwidth = AppMethod.getWidthandHeight(SettingActivity.this)[0];
				// The popup takes half the first value from getWidthandHeight; with 1080 it is 540
				// pixels wide.
				popwidth = (int) (popwidth * 0.5);
				menu = new TitltPopMenu(v, SettingActivity.this, datas, chooseClickListener, popwidth);
			}
			
			private void menuSettingList(List<TitleMenuBean> datas){
				TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
				datas.add(exit);
			}
		});
	}
	/**
	 *    初始化头像数据
	 */
	protected void initHeadData() {
		
		// Stays false when the intent has no extras, so the avatar then comes only from getMyIcon.
		boolean isShow = false;
		if (getIntent() != null && getIntent().getExtras() != null){
			isShow = getIntent().getExtras().getBoolean("isShow");//是否显示用户在相机相册选择的头像
		}
		try {
			String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),LoginUser.getUserid(),this);
			if(isShow){
				byte[] b = getIntent().getByteArrayExtra("bitmap");
				iconId = getIntent().getStringExtra("iconId");
				String prefIconId = spZyse.getString("iconId", "");
				// A matching icon id skips getMyIcon. A null or different id loads the cached file
				// or fetches a new one first.
				if(prefIconId.equals(iconId))
				{
					System.out.println("==");
				}
				else
				{
					getMyIcon(path);
				}
				// Bytes passed in are written over the head-photo file before display, so the
				// ImageView reads the new picture.
				if(b != null){
					PictureUtils.getFileFromBytes(b,path);
					setImageViewBitmap(path);
				}
				
			}
			else{
				getMyIcon(path);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void initData(){
		Intent intent = getIntent();
		intent.getExtras().getString("style");
		// Colours the avatar row with R.color.zhuse.
		llSetting.setBackgroundColor(getResources().getColor(R.color.zhuse));
	}
	protected void initListener(){
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息", new DialogAction(){
					@Override
					public boolean action() {
						// Stops the IM service, returns to the login screen, then exits the
						// application. On an exception the application still exits and the error
						// is toasted.
						try{
							IMManager.stopService();
							AppMethod.exit(SettingActivity.this, MyLoginActivity.class);
							ZnpcApplication.getInstance().exit();
						}catch(Exception e){							
							ZnpcApplication.getInstance().exit();
							DialogUtils.showShortToast(SettingActivity.this, "异常：" + e);
						}
						return true;
					}
				});
			}
		});
		btnQlhh.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v){				
				DialogAction okAction = new DialogAction(){
					@Override
					public boolean action(){
						// Deletion runs in execute on the executor; doResult or doException then
						// reports the outcome with a toast.
						ProgressExecutor<Void> clientCache = new ProgressExecutor<Void>(SettingActivity.this, R.drawable.progress_bar_loading) {							
							
							@Override
							@SuppressLint("SdCardPath")
							public Void execute() throws Exception {
								
								Log.i("TAG", "LoginUser.userDir="+LoginUser.getUserDir());
								
								// Removes the whole user directory, including the directory
								// itself.
								RecursionDeleteFile(new File(LoginUser.getUserDir()));
								return null;
							}
							
							@Override
							public void doResult(Void t) {
								DialogUtils.showShortToast(SettingActivity.this, "清理完成");						
							}
							
							@Override
							public void doException(Exception ex) {
								DialogUtils.showShortToast(SettingActivity.this, "清理失败："+ex.getMessage());						
							}
						};
						clientCache.start();
						return true;
						
					}
				};
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this, "提示", "确实要清理缓存吗?", okAction);
			}			
		});
		
		btnXgma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view){				
				Intent intent = new Intent(SettingActivity.this, UserMsg.class);
				startActivity(intent);
			}
		});
		headPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The source dialog is built only when the checker returns false.
				boolean isLack = PermissionsUtil.PermissionChecker(SettingActivity.this, PERMISSION_CAMERA);
				if(!isLack){
					final String[] mItems = { "拍照", "图库选择", "取消" };
					final AlertDialog.Builder choose = new AlertDialog.Builder(SettingActivity.this);
					choose.setItems(mItems, new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int id) {
		
						// id is the tapped item's index in mItems: 0 is the camera, 1 the gallery,
						// 2 cancel.
						switch (id) {
							case 0: // 拍照
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// The target path is kept in fn before the capture starts, so
									// onActivityResult knows which file the camera wrote.
									fn = PictureUtils.getImagePath(LoginUser.getUserDir());
									AppMethod.getCameraPath(SettingActivity.this, fn);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
		
									intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3); // 1表示高品质或长时间
									// Request codes 0 and 1 match the branches in
									// onActivityResult.
									startActivityForResult(intent, 0);
								} catch (Exception e) {
									DialogUtils.showLongToast(SettingActivity.this, "异常："+e);
		
								}
								break;
		
							case 1: // 图库选择
								Intent picintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picintent, 1);
								break;
		
							case 2: // 取消
								choose.create().dismiss();
		
								break;
							default:
								break;
						}
					}
				});
				choose.create().show();
				}
			}
		});
		

	}
	
	public void BookingWxZf(){
		
	}
	
	public void BookingZfbZf(){
		
	}

	/**
	 * Deletes depth-first: a plain file is removed at once, and a directory is removed after its
	 * children, since File.delete cannot remove a non-empty directory. A path that is neither a
	 * file nor a directory is left alone.
	 */
	public static void RecursionDeleteFile(File file) {  
		if (file.isFile()) {  
			file.delete();  
			return;  
		}  
		Log.i("TAG", "file.isDirectory()="+file.isDirectory());
		if (file.isDirectory()) { 
			File[] childFile = file.listFiles();
			// listFiles yields null or an empty array for an unreadable or empty directory; either
			// way the directory itself is still deleted.
			if (childFile != null && childFile.length != 0){
				for (File f : childFile) { 
					RecursionDeleteFile(f);
				}
				file.delete();
			}else{
				file.delete();
			}

		}  
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Any exception from either source becomes a
		// retry toast.
		try{
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					setFromCamera(fn);
				}
			} else if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					setFromGallery(data);
				}
			}
		}catch(Exception e){
			DialogUtils.showShortToast(this, "获取相机相册图片出现异常，请重新尝试！");
		}
	}
	private void setFromCamera(String path) throws Exception {
		// When fn is null or empty, the path comes from AppMethod.getCameraPath with an empty
		// name.
		if (path==null||path.equals("")) {
			path = AppMethod.getCameraPath(getBaseContext(), "");
		}
		skipToShowImg(path);
	}

	private void setFromGallery(Intent data) throws Exception {
		// A null result intent leaves the screen unchanged.
		if (data != null) {
			Uri uri = data.getData();
			// The gallery Uri is resolved to a file path through the MediaStore DATA column.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getBaseContext().getContentResolver().query(uri,filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			skipToShowImg(picturePath);
		}
	}
	
	/**
	 * 封装并跳转
	 * 
	 * @param path 图片的路径
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(this, ChangeHeadPhotoActivity.class);
		startActivity(intent);
		// This activity finishes after ChangeHeadPhotoActivity starts, so it is no longer on the
		// back stack.
		finish();
	}
	
	/**
	 * 先判断是否获取我的头像，如果有获取，否则重新到网络获取
	 */
	private void getMyIcon(String path) {
		File f = new File(path);
		// An existing head-photo file is shown without any network call; only a missing file
		// triggers the fetch.
		if(!f.exists()){
			ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(this,R.drawable.progress_bar_loading) {			
				@Override
				public IM_Icon execute() throws Exception {
					IMCIconService service = ClientFactory.createService(IMCIconService.class);
					IM_Icon icon = service.getMyIcon(LoginUser.getUserid());
					return icon;
				}
	
				@Override
				public void doResult(IM_Icon icon) {
					if(icon != null){
						byte[] b = icon.getImg();
						String iconId = icon.getIconid();
						// The icon id is stored even when the image bytes are null, so a later
						// initHeadData comparison sees it; commit writes synchronously.
						spZyse.edit().putString("iconId", iconId).commit();
						if(b != null){
							try {
								// The path is rebuilt from the user id here rather than reusing
								// the outer argument.
								String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),LoginUser.getUserid(),SettingActivity.this);
								PictureUtils.getFileFromBytes(b,path);
								setImageViewBitmap(path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}; 
			getMyIcon.start();
		}
		else{
			setImageViewBitmap(path);
		}
	}
	
	/**
	 * imageview中显示此path地址的头像
	 * @param path 头像的存放地址
	 */
	private void setImageViewBitmap(String path){
		// Decoded downscaled for a 120 by 120 target, then rounded with a 180 radius before
		// display.
		Bitmap bm = PictureUtils.getSmallBitmap(path,120, 120);//压缩
		bm = PictureUtils.getRoundedCornerBitmap(bm, 180.0F);
		headPhoto.setImageBitmap(bm);
	}
	
}
