/*
 * Lets the user browse device storage as a list and either pick one file to send back to the
 * caller, or, when started with a path, view and open files and extract an archive near that path.
 * initData picks the mode from the "path" extra and sets the root folder. updateFileItems rebuilds
 * listSelected and a fresh FileChooserAdapter for a folder and records that folder in
 * mLastFilePath, which back navigation, extraction and item clicks all read. Item clicks update
 * SelectedPath and isDir, which decide what the back and send buttons do; the activity finishes
 * with result 0 on cancel or on leaving the root, and with result 4 plus the chosen path on send.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.im.android.R;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.utils.RarUtil;
import com.dortavo.yxx.android.utils.ZipUtil;
import com.dortavo.yxx.android.utils.openFiles;

import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileChooserActivity extends Activity {

	// 返回、退出按钮
	private Button mBackView, mBtExit;
	// 发送文件按钮
	private Button mBtnSend;

	/**
	 * Empty means pick-to-send mode; otherwise the activity opens in the folder that holds this
	 * file.
	 */
	private String path;//Filemagager传过来的path
	/**
	 * Upper bound for back navigation: going back while this folder is listed finishes the
	 * activity.
	 */
	private String mSdcardRootPath;// sdcard根目录
	// 当前目录
	private String mLastFilePath;

	private TextView tvPath;// 当前目录
	private TextView tvAllPath;
	private List<String> mListPath;// 用户选中的文件路径
	private FileChooserAdapter mAdatper;
	private ListView lvFile;

	public static final String EMULATED = "storage/emulated/";// 手机自带管理文件夹
	public static final String SDCARD = "storage/sdcard";// sdcard
	private static String CD_S_SdcardPath = "";// 以SDcard开头的路径
	private RelativeLayout rlMingdan;

	/**
	 * Rebuilt in place by updateFileItems, so positions in the item click handler index this same
	 * list.
	 */
	private List<ListViewSelected> listSelected;//存放listview的数据并记录用户选则的item position
	private String zipRarFileName = "";//压缩文件名
	private boolean isUnzip = false;
	/**
	 * Starts true so that sending is refused until a file, not a folder, has been clicked.
	 */
	private boolean isDir = true;
	private String SelectedPath;//用户选中item的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechooser_show);
		IMApplication.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {

		// 返回、退出按钮
		mBackView = (Button) findViewById(R.id.btn_choosefile_back);
		mBtExit = (Button) findViewById(R.id.btn_choosefile_exit);
		// 发送button
		mBtnSend = (Button) findViewById(R.id.btn_chooseFile_sendfile);

		lvFile = (ListView) findViewById(R.id.lvFileChooser);
		rlMingdan = (RelativeLayout) findViewById(R.id.mingdan);

		tvPath = (TextView) findViewById(R.id.tv_path);
		tvAllPath = (TextView)findViewById(R.id.tv_allpath);

	}

	private void initData() {
		// getExtras() is dereferenced directly, so the starting intent must carry extras even in
		// send mode.
		path = getIntent().getExtras().getString("path");
		// mListPath is created only in this branch, and the file-click code that uses it runs only
		// when path is empty.
		if (Utils.isEmpty(path)) {
			mListPath = new ArrayList<String>();
			String paths = getSdcardPath();
			File f = new File(paths);
			mSdcardRootPath = f.getAbsolutePath();
			tvPath.setText(mSdcardRootPath);//设置根目录
			updateFileItems(mSdcardRootPath);//停留在根目录
		} else {
			// Viewing mode hides the header row and the exit button; a launch for archive
			// extraction shows the exit button again as the confirm control.
			rlMingdan.setVisibility(View.GONE);
			mBtExit.setVisibility(View.GONE);
			tvAllPath.setVisibility(View.VISIBLE);
			File file = new File(path);
			// For example, a path of "/sdcard/docs/a.zip" roots browsing at "/sdcard/docs".
			mSdcardRootPath = file.getParentFile().getAbsolutePath();//取到传入path的父目录
			tvPath.setText(mSdcardRootPath);
			updateFileItems(mSdcardRootPath);
			if (getIntent().hasExtra("isUnZip")) {
				zipRarFileName = getIntent().getExtras().getString(
						"zipRarFileName");//若是解压文件，接收压缩文件名及解压标志
				isUnzip = getIntent().getExtras().getBoolean("isUnZip");
				mBtExit.setVisibility(View.VISIBLE);
				mBtExit.setText("确认解压");
			}
		}
	}

	/**
	 * 获取手机目录下得SDacrd根目录
	 * 
	 * @return
	 */
	public static String getSdcardPath() {
		// The value is also stored in the static CD_S_SdcardPath, which keeps the last one read.
		CD_S_SdcardPath = Environment.getExternalStorageDirectory().getPath();

		return CD_S_SdcardPath;
	}

	/**
	 * 
	 * 检查字符串存在的"/storage/emulated"，并替換。
	 * 
	 * @return strRet
	 */

	public static String checkAndReplaceEmulatedPath(String strSrc) {
		String strRet = null;
		// Both patterns look for "storage/emulated/" with an optional leading slash. The first
		// also needs one or two digits after it, while the second (zero digits) matches any
		// occurrence, so either way every "storage/emulated/" is replaced:
		// "/storage/emulated/0/Music" becomes "/storage/sdcard0/Music". Input without that text is
		// returned unchanged.
		Pattern p = Pattern.compile("/?storage/emulated/\\d{1,2}");
		String temp = strSrc;
		Matcher m = p.matcher(strSrc);
		boolean b = m.find();

		if (b == true) {
			temp = temp.replace("storage/emulated/", "storage/sdcard");
		} else {
			p = Pattern.compile("/?storage/emulated/\\d{0}");
			m = p.matcher(strSrc);
			b = m.find();
			if (b == true) {
				temp = temp.replace("storage/emulated/", "storage/sdcard");
			}
		}
		strRet = temp;
		return strRet;
	}

	private void initListener() {
		mBackView.setOnClickListener(new View.OnClickListener() {// 设置返回按钮事件

					@Override
					public void onClick(View v) {
						File f = null;
						// f stays null when no item has been clicked yet.
						if(!Utils.isEmpty(SelectedPath)){
							f = new File(SelectedPath);
						}
						// In viewing mode, back leaves the activity unless the last clicked item
						// was a folder; in send mode it climbs one level, or finishes at the root.
						if(!Utils.isEmpty(path)){
							if(f==null||!f.isDirectory()){
								FileChooserActivity.this.finish();
							}else{
								backProcess();// 处理返回的上一级目录
							}
						}else{
							backProcess();// 处理返回的上一级目录
						}
					}
				});

		mBtExit.setOnClickListener(new View.OnClickListener() {// 设置取消按钮事件

					@Override
					public void onClick(View arg0) {
						if (isUnzip) {
							try {
								if (path.endsWith(".rar")) {
									// Extraction goes into mLastFilePath, the folder now listed,
									// which after navigation may differ from the archive's own
									// folder.
									RarUtil.extractRarFiles(path, mLastFilePath,zipRarFileName);// RAR解压

								} else if (path.endsWith(".zip")) {
									ZipUtil.UnZipFolder(path, mLastFilePath);// ZIp解压
								}
								// Files are extracted into mLastFilePath, the folder currently
								// shown. The archive's folder, e.g. "/a/b" for "/a/b/x.zip", is
								// then listed; path itself keeps the archive path.
								String archiveFolder = path.substring(0, path.lastIndexOf("/"));

								updateFileItems(archiveFolder);
								Toast.makeText(getBaseContext(), "解压成功",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								// A failure in either extractor only shows a toast, and the list
								// is left as it was.
								Toast.makeText(getBaseContext(), "解压异常",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else {//点击返回按钮取消
							// Result code 0 tells the caller the choice was cancelled, with no
							// data.
							setResult(0);
							FileChooserActivity.this.finish();
						}

					}
				});

		mBtnSend.setOnClickListener(new View.OnClickListener() {// 选择文件，发送

					@Override
					public void onClick(View v) {
						if(isDir){//若未选中文件则不发送
							Toast.makeText(getBaseContext(), "请先选择一个文件", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent();
							// Result code 4 with the "file_chooser" extra carries the picked
							// absolute path back to the caller.
							intent.putExtra("file_chooser", SelectedPath);
							setResult(4, intent);
							FileChooserActivity.this.finish();
						}

					}
				});
		lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 选择文件，点击文件

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						
						// The adapter's items are the entries of listSelected, so position maps
						// straight to a file.
						FileChooserAdapter.FileInfo fileInfo = ((FileChooserAdapter) adapterView.getAdapter()).getItem(position).getFileInfo();
						SelectedPath = fileInfo.getFilePath();//获取用户选中的路径
						if (Utils.isEmpty(path)) {//未传入path
							if (fileInfo.isDirectory()) {
								isDir = true;
								tvPath.setText(fileInfo.getFilePath());
								updateFileItems(fileInfo.getFilePath());
							} else {
								// All entries are cleared first, so at most one file shows as
								// selected; the send button label then names the clicked file.
								ListViewSelected selected = listSelected.get(position);
								for(ListViewSelected s:listSelected){
									s.setSelected(false);
								}
								if(selected.isSelected()){
									mListPath.remove(SelectedPath);
									selected.setSelected(false);
									
								}else{
									mListPath.add(SelectedPath);
									selected.setSelected(true);
									
								}
								isDir = false;
								mBtnSend.setText("发送 文件(" + fileInfo.getFileName()+ ")");
								mBtnSend.setBackgroundColor(getResources().getColor(R.color.cus_bg_theme));
							}
							// Redraws the rows after selection flags change; opening a folder has
							// already installed a new adapter through updateFileItems.
							mAdatper.notifyDataSetChanged();
						} else {//传入了path
							if (fileInfo.isDirectory()) {
								tvPath.setText(fileInfo.getFilePath());
								updateFileItems(fileInfo.getFilePath());
							} else {
								// 单个文件处理事件
								openFile(fileInfo.getFilePath());
								
							}
						}
					}
				});
	}

	/**
	 * 打开文件，压缩文件不在此打开
	 * 
	 * @param localPath
	 */
	protected void openFile(String localPath) {

		String pathFrom = null;
		File f = new File(localPath);
		// Only existing files are opened. The name is the text after the last slash, e.g.
		// "report.pdf" from "/sdcard/report.pdf", and contains() skips any name holding ".zip" or
		// ".rar" anywhere in it.
		if (f.exists()) {
			/**
			 * 根据文件名判断文件类型
			 */
			pathFrom = localPath.substring(localPath.trim()
					.lastIndexOf("/") + 1);
			Intent intent = null;
			if (!pathFrom.contains(".zip")
					&& !pathFrom.contains(".rar")) {
				intent=openFileWay(pathFrom, f);
				if (intent != null) {
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * 针对不同格式文件的对应方案
	 * @param pathFrom
	 * @param f
	 * @return
	 */
	private Intent openFileWay(String pathFrom,File f){
		Intent intent = null;
		// Lower-cased so that ".PDF" matches ".pdf"; an extension with no branch yields null, and
		// openFile then starts nothing.
		String s = pathFrom.toLowerCase();
		if (s.endsWith(".ppt") || s.endsWith(".pptx")) {
			intent = openFiles.getPPTFileIntent(f);
		} else if (s.endsWith(".doc") || s.endsWith(".docx")) {
			intent = openFiles.getWordFileIntent(f);
		} else if (s.endsWith(".xls") || s.endsWith(".xlsx")) {
			intent = openFiles.getExcelFileIntent(f);
		} else if (s.endsWith(".txt")) {
			intent = openFiles.getTextFileIntent(f);
		} else if (s.endsWith(".apk")) {
			intent = openFiles.getApkFileIntent(f);
		} else if (s.endsWith(".pdf")) {
			intent = openFiles.getPdfFileIntent(f);
		} else if (s.endsWith(".mp3") || s.endsWith(".amr")) {
			intent = openFiles.getAudioFileIntent(f);
		} else if (s.endsWith(".mp4") || s.endsWith(".avi")
				|| s.endsWith(".rmvb") || s.endsWith(".rm")) {
			intent = openFiles.getVideoFileIntent(f);
		} else if (s.endsWith(".jpg") || s.endsWith(".jpeg")
				|| s.endsWith(".png") || s.endsWith(".gif")) {
			intent = openFiles.getImageFileIntent(f);
		}
		return intent;
	}

	/**
	 * 更新文件列表
	 * 
	 * @param filePath
	 */

	private void updateFileItems(String filePath) {
		mLastFilePath = filePath;
		if(listSelected==null){
			listSelected=new ArrayList<ListViewSelected>();
		}
		// Cleared rather than replaced, because the current adapter holds this same list.
		if(!listSelected.isEmpty()){
			listSelected.clear();//每次进入这个父目录，清空listview的数据
		}
		File[] files = folderScan(filePath);
		// listFiles gives null for a non-folder or unreadable path; returning here leaves
		// mLastFilePath updated and the old adapter showing the now empty list.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			ListViewSelected selected = new ListViewSelected();
			// Hidden entries are skipped, so list positions need not match indexes in files.
			if(!files[i].isHidden()){//过滤掉隐藏文件
				String fileAbsolutePath = files[i].getAbsolutePath();
				String fileName = files[i].getName();
				boolean isDirectory =false;
				if (files[i].isDirectory()) {
					isDirectory=true;
				} 
				FileChooserAdapter.FileInfo fileInfo = new FileChooserAdapter.FileInfo(fileAbsolutePath,fileName,isDirectory);
				selected.setFileInfo(fileInfo);//该item对应的文件信息
				selected.setSelected(false);//该item的选择状态为false
				listSelected.add(selected);
			}
		}
		// path is passed on so the adapter knows which mode it is rendering.
		mAdatper = new FileChooserAdapter(this,listSelected,path);
		lvFile.setAdapter(mAdatper);
		if(mAdatper!=null){
			mAdatper.notifyDataSetChanged();
		}
		
	}

	/**
	 * 文件扫描
	 * 
	 * @param path
	 * @return
	 */
	private File[] folderScan(String path) {
		File file = new File(path);

		File[] files = file.listFiles();

		return files;
	}

	/**
	 * 返回上一级目录
	 */
	public void backProcess() {
		// With root "/storage/emulated/0" and current "/storage/emulated/0/Download", the parent
		// is listed; at the root itself the activity finishes with result 0.
		if (!mLastFilePath.equals(mSdcardRootPath)) {
			File thisFile = new File(mLastFilePath);
			String parentFilePath = thisFile.getParent();
			tvPath.setText(parentFilePath);
			updateFileItems(parentFilePath);

		} else if (mLastFilePath.equals(mSdcardRootPath)) {
			setResult(0);
			FileChooserActivity.this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to backProcess, so it climbs folders instead of
		// closing the screen at once.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backProcess();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		backProcess();
		super.onBackPressed();
	}
	

}
