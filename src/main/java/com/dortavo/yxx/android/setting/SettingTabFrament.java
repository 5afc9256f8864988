/*
 * Runs the settings tab: a title with the user's name, a round avatar, and rows for clearing
 * cached image folders, opening GuanyuActivity, opening UserMsg and exiting. The view is inflated
 * once and reused, and lazyLoad wires views, data and listeners a single time, once the view
 * exists and the inherited isVisible flag is set. The avatar comes from extras in the activity's
 * intent or the head-photo file, and when that file is missing it is fetched through
 * IMCIconService, written to disk and shown rounded. Tapping the avatar leads to the camera
 * (request 0) or the gallery (request 1), and then to ChangeHeadPhotoActivity (request 11), whose
 * result initHeadData handles the same way initData handles the launch intent.
 */
package com.dortavo.yxx.android.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.FileUtils;
import com.android.controls.permission.PermissionsUtil;
import com.android.controls.popmenu.TitleMenuBean;
import com.android.controls.popmenu.TitltPopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.login.MyLoginActivity;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.main.UserMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingTabFrament extends BaseFragment {
	private static final String ARG_POSITION = "position";
	protected LinearLayout btnQlhh;
    protected LinearLayout btnGyyunpt;
    protected LinearLayout btnXgma;
    protected Button btnExit;
    protected Dialog dlg;
    private TextView tvAppName;
    private View mFragmentView;
    SharedPreferences spZyse;
    private ImageView headPhoto;
    /**
     * Set true only after the layout is inflated, so lazyLoad never runs its findViewById calls
     * against a null mFragmentView.
     */
    private boolean isPrepared;
    /**
     * Set at the end of lazyLoad, so views, listeners and the avatar load happen once per fragment
     * instance, even though onCreateView and onVisible both call lazyLoad.
     */
    private boolean mHasLoadedOnce;
    /**
     * Holds the icon id read from intent extras, which is compared with the "iconId" preference
     * that getMyIcon writes after a server fetch.
     */
    private String iconId;

    /**
     * The position is stored under ARG_POSITION, but no shown code reads it back.
     */
    public static SettingTabFrament newInstance(int position) {
    	SettingTabFrament f = new SettingTabFrament();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i("push", "SettingTabFrament:onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("push", "SettingTabFrament:onDeAttach");
	}

	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are fetched before lazyLoad, because initData inside it reads spZyse.
        spZyse = getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
        // On later calls the existing view is returned and lazyLoad is not repeated from here.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.setting_layout, container, false);
            isPrepared = true;
            lazyLoad();

        }
        //因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        // Without this removal, returning a view that still has a parent makes the framework throw
        // when it adds the view again.
        if (parent != null) {
            parent.removeView(mFragmentView);
        }

        return mFragmentView;
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

    }
	
	@Override
	protected void lazyLoad() {
		// For example, if onCreateView runs while the tab is hidden, this returns, and the later
		// onVisible call does the load.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The order is required: initView assigns headPhoto and the buttons that initData and
		// initListener dereference.
		initView();
        initData();
        initListener();
		mHasLoadedOnce = true;
	}
	
	protected void initListener(){
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dlg = com.dortavo.yxx.android.utils.DialogUtils.showConfirmDialog(
					getActivity(),
					"退出", 
					"确实要退出系统吗?\n"+"注意退出系统后将接收不到系统推送的信息", 			
					new DialogAction() {
						@Override
						public boolean action() {
							try{
								// Cancels all notifications, stops the IM service, hands off to
								// MyLoginActivity and closes all activities; any exception in
								// these steps is shown as a toast, and true is returned either
								// way.
								NotificationManager nm=(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
								nm.cancelAll(); 
								IMManager.stopService();
								AppMethod.exit(getActivity(), MyLoginActivity.class);
								//关闭所有Activity
					 			ZnpcApplication.getInstance().exit();
							}catch (Exception e) {
								DialogUtils.showShortToast(getActivity(), "异常："+e);
							}
							return true;
						}
					}
				);
				
			}
		});
		btnQlhh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogAction okAction=new DialogAction() {
					@Override
					public boolean action() {
						// execute deletes three folders: dtk and photo under
						// SAVE_PIC_PATH/appName, plus the imageloader path from FileUtils.
						// doResult or doException then reports the outcome with a toast.
						ProgressExecutor<Void> clientCache=new ProgressExecutor<Void>(getActivity(), R.drawable.progress_bar_loading) {
							@SuppressLint("SdCardPath") public Void  execute() throws Exception {
								//删除本地存的题图文件夹
								String dtkfilename = PictureUtils.SAVE_PIC_PATH+File.separator+
							    		PictureUtils.getApplicationName(getActivity())+File.separator+"dtk";
								RecursionDeleteFile(new File(dtkfilename));
								//删除本地存的头像文件夹
								
								String photofilename = PictureUtils.SAVE_PIC_PATH+File.separator+
							    		PictureUtils.getApplicationName(getActivity())+File.separator+"photo";
								RecursionDeleteFile(new File(photofilename));
					    		
					    		String appName = PictureUtils.getApplicationName(getActivity());
								//删除本地存的所有UIL文件夹
					    		File imageLoader = new File(FileUtils.getSavePath(appName, "imageloader"));
								RecursionDeleteFile(imageLoader);
					    				
								return null;
							}
							@Override
							public void  doResult(Void t) {
								DialogUtils.showShortToast(getActivity(), "清理完成");
								
							}
							@Override
							public void  doException(Exception ex) {
								DialogUtils.showShortToast(getActivity(), "清理失败："+ex.getMessage());
								
							}
						};
						clientCache.start();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(
						getActivity(), 
						"提示", 
						"确实要清理缓存吗?", 
						okAction
					);
			}
		});
        btnGyyunpt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	startActivity(new Intent(getActivity(),GuanyuActivity.class));
            }
        });
        btnXgma.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						UserMsg.class);
				startActivity(intent);
			}
		});
        headPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When PermissionChecker returns true, the click ends here, so the gallery choice
				// is also held back by the camera check.
				boolean isLack = PermissionsUtil.PermissionChecker(getActivity(),
                        PERMISSION_CAMERA);
                if (isLack) {
                    return;
                } else{
                        final String[] mItems = {"拍照", "图库选择","取消"};
                        AlertDialog.Builder choose = new AlertDialog.Builder(getActivity());
                        choose.setItems(mItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void  onClick(DialogInterface dialog, int id) {

                                // id is the index into mItems: 0 opens the camera, 1 opens the
                                // gallery and 2 is the cancel entry.
                                switch (id) {
                                //拍照
                                case 0:
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    try {
                                        // fn is kept in a field because the camera writes to
                                        // EXTRA_OUTPUT and does not hand the path back;
                                        // onActivityResult passes fn to setFromCamera.
                                        fn = PictureUtils.getImagePath(LoginUser.getUserDir());
                                        AppMethod.getCameraPath(getActivity(), fn);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                                        startActivityForResult(intent, 0);
                                    } catch (Exception e) {
                                        DialogUtils.showLongToast(getActivity(), "异常：" + e);
                                    }
                                    break;
                                //图库选择
                                case 1:
                                    Intent picintent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Request code 1 sends the result to setFromGallery.
                                    startActivityForResult(picintent, 1);

                                    break;
                                case 2:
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
	//数据清理
	public static void RecursionDeleteFile(File file){
		if(file.isFile()){
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0){
				file.delete();
				return;
			}
			for(File f : childFile){
				RecursionDeleteFile(f);
			}
			file.delete();
		}
		
	}
	
	/**
	 * Only direct children are deleted, and File.delete fails on non-empty subfolders. For a/x.txt
	 * and a/sub/y.txt, x.txt goes, sub stays, and the method still returns true because the
	 * directory existed.
	 */
	public static boolean deleteFilesByDirectory(File directory) {
		boolean isTrue=false;
		 if (directory!= null && directory.exists() && directory.isDirectory()) {
		  for (File item : directory.listFiles()) {
		   item.delete();
		  }
		  isTrue=true;
		 }
		 return isTrue;
		}
	
	//接受图片
	private void initData() {
		//获取通知栏消息传过来的头像信息
		boolean isShow = false;
		// isShow defaults to false when the launching intent has no extras.
		if(getActivity().getIntent()!=null && getActivity().getIntent().getExtras()!=null) {
			isShow = getActivity().getIntent().getExtras().getBoolean("isShow");
		}
		try {
			String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),LoginUser.getUserid(), getActivity());
			if (isShow) {
				// 从通知栏获取返回来的数据
				byte[] b = getActivity().getIntent().getByteArrayExtra("bitmap");
				iconId = getActivity().getIntent().getStringExtra("iconId");
				// A changed icon id calls getMyIcon, but that only fetches when no file exists at
				// path; otherwise it just shows the existing file. The supplied bytes then
				// overwrite the file and are displayed.
				String prefIconId = spZyse.getString("iconId", "");
				if(!iconId.equals(prefIconId)) {
					//重新获取头像
					getMyIcon(path);
				}else {
					System.out.println("==");
				}
				if(b!=null) {
					PictureUtils.getFileFromBytes(b, path);
					setImageViewBitmap(path);
				}
			} else {
				//重新获取头像
				getMyIcon(path);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initView() {
		initTitle();					
		// Buttons are found in the inflated layout, and initListener later attaches click handlers
		// to them.
		btnQlhh=(LinearLayout) mFragmentView.findViewById(R.id.layout_setting_qlhh);
		btnGyyunpt=(LinearLayout) mFragmentView.findViewById(R.id.layout_setting_gyyunpt);
		btnXgma=(LinearLayout)mFragmentView.findViewById(R.id.layout_setting_xgmm);
		tvAppName= (TextView) mFragmentView.findViewById(R.id.tv_setting_appname);
		tvAppName.setText("关于"+getString(R.string.app_name));
		btnExit=(Button)mFragmentView.findViewById(R.id.exit);
		headPhoto = (ImageView) mFragmentView.findViewById(R.id.iv_setting_touxiang);
	}

	private void initTitle() {
		spZyse=getActivity().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);		
		TextView userName=(TextView)mFragmentView.findViewById(R.id.edTitleText);
		// The login user's name is shown first, then replaced with the default child name plus
		// "家长" when LoginUser.isParent() is true.
		if(LoginUser.user!=null){
			userName.setText(LoginUser.user.getUserName());
		}
		
		if(getActivity()!=null && getActivity().getBaseContext()!=null && LoginUser.isParent()){
			String defaultChildName = SavePath.getDefaultChildName(getActivity());
			userName.setText(defaultChildName+"家长");
		}
		
		Button btKm=(Button)mFragmentView.findViewById(R.id.btKm);		
		// btKm is hidden on this tab; only btchoose gets a handler here.
		btKm.setVisibility(View.GONE);
		ImageButton btChoose=(ImageButton)mFragmentView.findViewById(R.id.btchoose);
		btChoose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<TitleMenuBean> datas=new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				
				// The popup is half the first value from getWidthandHeight; for example, 1080
				// gives 540.
				int popwidth= AppMethod.getWidthandHeight(getActivity())[0];
				popwidth=(int)(popwidth*0.5);
				// The menu is kept in a field so chooseClickListener and onStop can dismiss its
				// window.
				menu = new TitltPopMenu(v,getActivity(),datas,chooseClickListener,popwidth);
			}
		});
	}
	
    private TitltPopMenu menu;
    protected void menuSettingList(List<TitleMenuBean> datas) {
    	// Builds the single exit entry; the click listener passes a fresh list each time, so
    	// entries don't pile up.
    	TitleMenuBean exit = TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
		datas.add(exit);
	}
	
	OnItemClickListener chooseClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen bean is handled by MainActivity.menuSettingListener with this activity
			// and the shared preferences, then the popup is closed.
			TitleMenuBean bean = (TitleMenuBean) parent.getItemAtPosition(position);
            MainActivity.menuSettingListener(bean, getActivity(),spZyse);
     		if (menu != null) {
     			menu.window.dismiss();
     		}
		}
	};
    @Override
	public void onStop() {
		// Closes any open popup when the fragment stops, so it does not stay on screen over
		// another page.
		if (menu!=null) {
     		menu.window.dismiss();	
     	}
		super.onStop();
	}
    /**
     * 获取我的头像
     */
    private void getMyIcon(final String path) {
		// The network is used only when the head-photo file is missing, so while a file exists, a
		// newer icon on the server is not fetched here.
		File f = new File(path);
		if(!f.exists()){
			ProgressExecutor<IM_Icon> getMyIcon = new ProgressExecutor<IM_Icon>(getActivity(), R.drawable.progress_bar_loading) {
				
				@Override
				public IM_Icon execute() throws Exception {
					IMCIconService service = ClientFactory.createService(IMCIconService.class);
					IM_Icon icon = service.getMyIcon(LoginUser.getUserid());
					return icon;
				}
				
				@Override
				public void doResult(IM_Icon icon) {
					if(icon!=null) { 
						byte[] b = icon.getImg(); 
						String iconId = icon.getIconid(); 
						// The icon id is stored before the image bytes are checked, so an icon
						// with no image still updates the preference.
						spZyse.edit().putString("iconId", iconId).commit(); 
						if(b!=null) { 
							try { 
								String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),LoginUser.getUserid(), 
								getActivity()); 
								 
								PictureUtils.getFileFromBytes(b, path); 
								setImageViewBitmap(path); 
							} catch (Exception e) { 
								e.printStackTrace(); 
							}
						}
					}
				}
				@Override
				public void doException(Exception ex) {
					// Every failure of execute shows this same toast, whatever the cause.
					DialogUtils.showShortToast(getActivity(), "您还没有上传图片吆");
				}
			};
			getMyIcon.start();
		} else {
			setImageViewBitmap(path);
		}
    }
    
    private void setImageViewBitmap(String path){
		// The file is decoded with 120 by 120 bounds, then rounded with a corner radius of 180.
		Bitmap bm = PictureUtils.getSmallBitmap(path, 120, 120);
		Bitmap bit = PictureUtils.getRoundedCornerBitmap(bm, 180.0F);
		headPhoto.setImageBitmap(bit);
	}

    /*
     * 拍照设置头像
     */
    static final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA};
    private String fn;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	//拍照
    	if (requestCode == 0) {
    		// -1 is Activity.RESULT_OK, so a cancelled capture returns without opening the crop
    		// screen.
    		if (resultCode != -1)
    			return;
    		else {
    			try {
    				setFromCamera(fn);
    			} catch (Exception e) {
    				DialogUtils.showShortToast(getActivity(), "获取相机相册图片出现异常，请重新尝试！");
    				return;
    			}
    		}
    	}

    	// Request 0 also reaches these checks, but neither 1 nor 11 matches, so nothing more
    	// happens.
    	try {
    		//图库选择
    		if (requestCode == 1) {
    			if (resultCode != -1)
    				return;
    			else {
    				setFromGallery(data);
    			}
    		}

    		//剪切头像返回
    		if (requestCode == 11) {
    			initHeadData(data);
    		}

    	} catch (Exception e) {
    		DialogUtils.showShortToast(getActivity(), "获取相机相册图片出现异常，请重新尝试！");
    	}

    }

    private void setFromCamera(String path) throws Exception {
    	// When fn was never set, the path from AppMethod.getCameraPath with an empty name is used
    	// instead.
    	if (path == null || path.equals(""))
    	{
    		path = AppMethod.getCameraPath(getActivity(),"");
    	}
    	skipToShowImg(path);
	}

	private void setFromGallery(Intent data) throws Exception {
		// Null data is ignored, so the crop screen is not opened.
		if (data == null) {

		}else{
			Uri uri = data.getData();

			//贴图
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The chosen Uri is resolved to a file path through the MediaStore DATA column. The
			// cursor is closed in finally, and any exception reaches onActivityResult's catch,
			// which shows a toast.
			Cursor cursor = this.getActivity().getContentResolver()
					.query(uri, filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
			/**
			 * 在这里写图片相应的处理。路径存在：picturPath
			 */
			skipToShowImg(picturePath);
		}
	}
	//跳转至剪切页面

	private void skipToShowImg(String path) {
		// Request code 11 sends the cropped result to initHeadData.
		Intent intent=new Intent();
        intent.putExtra("path", path);
        intent.setClass(getActivity(), ChangeHeadPhotoActivity.class);
        startActivityForResult(intent, 11);
	}

    /**
     * Follows initData's steps, but reads isShow, bitmap and iconId from the crop result intent
     * instead of the activity's launch intent.
     */
    protected void initHeadData(Intent inetnt) {
    	boolean isShow = false;
    	if(inetnt!=null && inetnt.getExtras()!=null) {
    		isShow = inetnt.getExtras().getBoolean("isShow");
    	}
    	try {
    		String path = PictureUtils.getHeadPhotoPath(LoginUser.getUserid(),LoginUser.getUserid(), getActivity());
    		// Without isShow, getMyIcon shows the saved file or fetches the icon from the server
    		// when no file exists.
    		if (isShow) {
    			
    			byte[] b = inetnt.getByteArrayExtra("bitmap");
    			 iconId = inetnt.getStringExtra("iconId");
    			String prefIconId = spZyse.getString("iconId", "");
    			if(!iconId.equals(prefIconId)) {
    				//重新获取头像
    				getMyIcon(path);
    			}else {
    				System.out.println("==");
    			}
    			if(b!=null) {
    				PictureUtils.getFileFromBytes(b, path);
    				setImageViewBitmap(path);
    			}
    		} else {
    			//重新获取头像
    			getMyIcon(path);
    		}

    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    }
}
