/*
 * Binds a list of ListViewSelected rows to file-chooser list items, each showing a grey name, an
 * icon picked by file type and a checkbox. getView reuses a tagged row view through ViewHolder,
 * reads the row's FileInfo and checks its suffix against the static lists in a fixed order, so the
 * first matching category decides the icon. Image files get a thumbnail through ProgressExecutor.
 * The icon view is tagged with its FileInfo first, so a late result is dropped once the row shows
 * another file. The checkbox state is copied from ListViewSelected on every bind, and this adapter
 * sets no listener on it.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends BaseAdapter {

	/**
	 * The caller's row list, kept by reference and not copied; getCount and getItem read it
	 * directly, so it must not be null.
	 */
	private List<ListViewSelected> listSelected;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Only when Utils.isEmpty reports this empty do file rows show a checkbox; any other value
	 * hides the checkbox on every row.
	 */
	private String path;
	/**
	 * Suffix lists are shared by all instances and filled once in the static block. Entries
	 * include the leading dot and are matched exactly, so case counts: "a.JPG" yields ".JPG",
	 * matches no list and gets the unknown icon.
	 */
	private static ArrayList<String> PPT_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> WORD_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> EXCEL_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> IMG_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> TXT_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> MUSIC_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> YS_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> YY_SUFFIX = new ArrayList<String>();
	private static ArrayList<String> PDF_SUFFIX = new ArrayList<String>();

	static {

		PPT_SUFFIX.add(".ppt");
		PPT_SUFFIX.add(".pptx");

		IMG_SUFFIX.add(".jpg");
		IMG_SUFFIX.add(".jpeg");
		IMG_SUFFIX.add(".png");
		IMG_SUFFIX.add(".gif");

		TXT_SUFFIX.add(".txt");

		WORD_SUFFIX.add(".doc");
		WORD_SUFFIX.add(".docx");

		EXCEL_SUFFIX.add(".xls");
		EXCEL_SUFFIX.add(".xlsx");

		MUSIC_SUFFIX.add(".amr");
		MUSIC_SUFFIX.add(".mp3");
		MUSIC_SUFFIX.add(".mp4");

		YS_SUFFIX.add(".rar");
		YS_SUFFIX.add(".zip");

		YY_SUFFIX.add(".apk");
		YY_SUFFIX.add(".exe");
		
		PDF_SUFFIX.add(".pdf");

	}
	public FileChooserAdapter(Context mContext, List<ListViewSelected> listSelected,String path) {
		this.listSelected = listSelected;
		this.path=path;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return this.listSelected.size();
	}

	public ListViewSelected getItem(int position) {
		return this.listSelected.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled view without a ViewHolder tag is treated like no view and inflated anew,
		// because the cast below needs the tag.
		if (convertView == null || convertView.getTag() == null) {
			view = mLayoutInflater.inflate(R.layout.filechooser_listview_item,
					null);
			holder = new ViewHolder(view);
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final ListViewSelected lvSelected = getItem(position);
		final FileInfo fileInfo = lvSelected.getFileInfo();		

		holder.tvFileName.setText(fileInfo.getFileName());
		holder.tvFileName.setTextColor(0xff888888); // 灰色
		// setVisibility 0 is VISIBLE and 4 is INVISIBLE, which keeps the checkbox's space in the
		// layout; a folder, or any file when path is non-empty, gets INVISIBLE.
		if(!fileInfo.isDirectory()&&Utils.isEmpty(this.path))
		holder.cbFileChoose.setVisibility(0);
		else
			holder.cbFileChoose.setVisibility(4);
		// The tag is set before any async load starts, and doResult compares it with the FileInfo
		// it captured. This is how a recycled row ignores an image that was meant for its earlier
		// file.
		holder.ivFileIcon.setTag(fileInfo);
		if (fileInfo.isDirectory()) {
			holder.ivFileIcon.setImageResource(R.drawable.file);
		} else {
			// The checks run in this order and stop at the first match. Each list holds distinct
			// suffixes, so a file falls in at most one category; ".mp4" is in the music list, so
			// it gets the music icon.
			if (fileInfo.isPPTFile()) {
				holder.ivFileIcon.setImageResource(R.drawable.ppt);
			} else if(fileInfo.isWord()){
				holder.ivFileIcon.setImageResource(R.drawable.word);
			}else if(fileInfo.isExcel()){
				holder.ivFileIcon.setImageResource(R.drawable.excel);
			}else if(fileInfo.isMusic()){
				holder.ivFileIcon.setImageResource(R.drawable.music);
			}else if(fileInfo.isYY()){
				holder.ivFileIcon.setImageResource(R.drawable.yy);
			}else if(fileInfo.isYS()){
				holder.ivFileIcon.setImageResource(R.drawable.ys);
			}else if(fileInfo.isTXT()){
				holder.ivFileIcon.setImageResource(R.drawable.txt);
			}else if(fileInfo.isIMG()){
				// A final copy of the holder, so the anonymous executor can reach this row's
				// views.
				final ViewHolder holders=holder;
				ProgressExecutor<String> setImg=new ProgressExecutor<String>(null, R.drawable.progress_bar_loading) {
					
					@Override
					public String execute() throws Exception {
						String path=fileInfo.getFilePath();
						return path;
					}
					// This runs after execute() returns the file path. The thumbnail is decoded at
					// reduced size and turned by the degree read from the picture, then placed in
					// this holder's icon if the row still shows this file.
					public void doResult(String obj) {
						// The comparison is by reference, so a new FileInfo object for the same
						// path still counts as a different file and its result is dropped.
						if (holders.ivFileIcon.getTag() != fileInfo)
							return;
						String path = obj;
						int degree = PictureUtils.readPictureDegree(path);
						// 压缩图片
						Bitmap bitmapTemp = PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(path, 40, 104));
						
						holders.ivFileIcon.setImageBitmap(bitmapTemp);
					}	
				};
				setImg.start();
			}else if(fileInfo.isPDF()){
				holder.ivFileIcon.setImageResource(R.drawable.pdf);
			}
			else {
				// Reached for files with no dot, an unlisted suffix, or a listed suffix in another
				// case such as ".PDF".
				holder.ivFileIcon.setImageResource(R.drawable.unknow);
			}
		}

			// Set on every bind because a recycled view keeps the checked state of the row it last
			// showed.
			if (lvSelected.isSelected())
				holder.cbFileChoose.setChecked(true);
			else
				holder.cbFileChoose.setChecked(false);
			return view;
		}

	/**
	 * Caches the three child views of an inflated row, so findViewById runs once per inflated view
	 * rather than once per bind.
	 */
	static class ViewHolder {
		CheckBox cbFileChoose;
		ImageView ivFileIcon;
		TextView tvFileName;

		public ViewHolder(View view) {
			cbFileChoose = (CheckBox) view.findViewById(R.id.cbChooseFile);
			ivFileIcon = (ImageView) view.findViewById(R.id.ivFileIcon);
			tvFileName = (TextView) view.findViewById(R.id.tvFileName);
		}
	}

	static enum FileType {
		FILE, DIRECTORY;
	}

	/**
	 * Holds the name, path and kind of one entry. The kind is fixed at construction, and the
	 * setters change only the name and the path.
	 */
	static class FileInfo {

		private FileType fileType;
		private String fileName;
		private String filePath;

		public FileInfo(String filePath, String fileName, boolean isDir) {
			this.filePath = filePath;
			this.fileName = fileName;
			this.fileType = isDir ? FileType.DIRECTORY : FileType.FILE;
		}

		public boolean isPPTFile() {
			// Like every isX check, this takes the text from the last dot on and returns false for
			// directories. "report.final.pptx" gives ".pptx" and matches, while "README" has
			// lastIndexOf -1 and falls through to false.
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && PPT_SUFFIX.contains(fileSuffix));
			}
			return false;
		}

		public boolean isDirectory() {
			return fileType == FileType.DIRECTORY;
		}

		public boolean isTXT(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && TXT_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isIMG(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && IMG_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isWord(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && WORD_SUFFIX.contains(fileSuffix));
			}
			return false;
		}

		public boolean isExcel(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && EXCEL_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isMusic(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && MUSIC_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isYY(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && YY_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isYS(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && YS_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		
		public boolean isPDF(){
			if (fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				return (!isDirectory() && PDF_SUFFIX.contains(fileSuffix));
			}
			return false;
		}
		public String getFileName() {
			return fileName;
		}

		/**
		 * Renaming changes which suffix checks match, but not whether the entry counts as a
		 * directory.
		 */
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public String toString() {
			return "FileInfo [fileType=" + fileType + ", fileName=" + fileName
					+ ", filePath=" + filePath + "]";
		}
	}


}
