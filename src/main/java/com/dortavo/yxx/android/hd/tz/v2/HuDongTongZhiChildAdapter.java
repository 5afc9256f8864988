/*
 * Binds a list of push messages to list rows, choosing one of five row layouts for each message
 * from its kind flags. Recycled rows are reused through a holder object per layout, stored as the
 * view's tag. System-kind rows show an icon for the message kind. For pending friend or group
 * requests they also show an accept button or a status label that follows the message's operation
 * status. Tapping the button runs the system action, saves status 1 to the local notice database
 * and reloads the contact and group caches. Notice and single-picture news rows show an
 * HTML-rendered title, the formatted push time and a body. The list is shared through
 * getPmag/setPmag, and neither call redraws, so callers must call notifydata afterwards.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.DisplayUtils;
import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class HuDongTongZhiChildAdapter extends BaseAdapter {

	private CheckBox cbTz;
	/**
	 * View type codes must stay within 0 to getViewTypeCount()-1, because the list keeps a
	 * separate pool of recycled rows for each code.
	 */
	private final int TYPE_SYS = 0;// 系统消息
	private final int TYPE_NOTICE = 1;// 一般公告通知类
	private final int TYPE_NEWS_SINGLE = 2;// 单图片新闻
	private final int TYPE_NEWS_LIST = 3;// 多图片新闻
	private final int TYPE_XYTZ = 4;// 校园通知

	/**
	 * Row position indexes straight into this list. The constructor never leaves it null, but
	 * setPmag stores whatever it is given.
	 */
	private List<YXXPushMessage> pmag;
	private Activity mContext;
	private LayoutInflater minflater;
	private boolean isShowDel;
	/**
	 * Maps a row position to View.VISIBLE or View.GONE. It is filled once in the constructor for
	 * the list size at that time and is not resized by setPmag.
	 */
	private Map<Integer, Integer> checkStates;// 记录 CheckBox 的状态
	/**
	 * Holds the caller's map itself, so changes made on either side are seen by both.
	 */
	private Map<Integer, Boolean> checkMap;
	public static String[] titles = { "系统", "公告", "新闻", "紧急通知", "作业", "成绩", "答案", "任务", "资源", "讲评报告", "请假审批", "就业通知",
			"校园通知" ,  "课程咨询" , "OA审批" };// 标题

	public static int[] icons = { R.drawable.tz_sys, R.drawable.tz_gg, R.drawable.tz_news, R.drawable.tz_notice,
			R.drawable.tz_zy, R.drawable.tz_cj, R.drawable.tz_da, R.drawable.tz_rw, R.drawable.tz_ziyuan, R.drawable.tz_jpbg,
			R.drawable.tz_qjsp, R.drawable.tz_oa };// 图标

	/**
	 * A null message list becomes an empty list, so getCount returns 0 instead of throwing.
	 */
	@SuppressLint("UseSparseArrays")
	public HuDongTongZhiChildAdapter(Activity context, List<YXXPushMessage> pmag, boolean isShowDel,
			Map<Integer, Boolean> checkMap) {
		super();
		this.mContext = context;
		this.minflater = LayoutInflater.from(context);
		if (pmag != null)
			this.pmag = pmag;
		else
			this.pmag = new ArrayList<YXXPushMessage>();
		this.isShowDel = isShowDel;
		this.checkMap = checkMap;
		checkStates = new HashMap<Integer, Integer>();
		// Seeds one entry per current row. For example, three messages with isShowDel true give
		// {0:VISIBLE, 1:VISIBLE, 2:VISIBLE}, and with false every entry is GONE.
		if (this.isShowDel) {
			if (pmag == null)
				this.pmag = new ArrayList<YXXPushMessage>();
			for (int j = 0; j < this.pmag.size(); j++)
				checkStates.put(j, View.VISIBLE);
		} else {
			if (pmag == null)
				this.pmag = new ArrayList<YXXPushMessage>();
			for (int j = 0; j < this.pmag.size(); j++)
				checkStates.put(j, View.GONE);
		}
	}

	public List<YXXPushMessage> getPmag() {
		return pmag;
	}

	public void setPmag(List<YXXPushMessage> pmag) {
		this.pmag = pmag;
	}

	@Override
	public int getItemViewType(int position) {
		// Flags are tested in a fixed order and the first match wins. A message that is both sys
		// and news gets TYPE_SYS. OA messages share the system layout, news uses the
		// single-picture layout, campus notices use TYPE_XYTZ, and every other kind, including an
		// unmatched one, falls back to TYPE_NOTICE.
		YXXPushMessage pm = pmag.get(position);
		int viewtype = TYPE_NOTICE;
		if (pm.isSys())
			viewtype = TYPE_SYS;
		else if (pm.isGg())
			viewtype = TYPE_NOTICE;
		else if (pm.isNotice())
			viewtype = TYPE_NOTICE;
		else if (pm.isNews())
			viewtype = TYPE_NEWS_SINGLE;
		else if (pm.isZy())
			viewtype = TYPE_NOTICE;
		else if (pm.isCj())
			viewtype = TYPE_NOTICE;
		else if (pm.isDajx())
			viewtype = TYPE_NOTICE;
		else if (pm.isRw())
			viewtype = TYPE_NOTICE;
		else if (pm.isZiyuan())
			viewtype = TYPE_NOTICE;
		else if (pm.isJpbg())
			viewtype = TYPE_NOTICE;
		else if (pm.isQjsp())
			viewtype = TYPE_NOTICE;
		else if (pm.isJytz())
			viewtype = TYPE_NOTICE;
		else if (pm.isXiaoyuanTongzhi())
			viewtype = TYPE_XYTZ;
		else if (pm.isOA())
			viewtype = TYPE_SYS;
		else
			viewtype = TYPE_NOTICE;
		return viewtype;
	}

	/**
	 * The value must be greater than the largest code getItemViewType can return (4). Otherwise
	 * the list could hand a row of one layout to another type, and the holder cast in getView
	 * would fail.
	 */
	@Override
	public int getViewTypeCount() {
		// 五种视图类型
		return 5;
	}

	/**
	 * Public wrapper that redraws after callers change the list returned by getPmag or passed to
	 * setPmag.
	 */
	public void notifydata() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pmag.size();
	}

	@Override
	public Object getItem(int position) {
		return pmag.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so an id follows the position rather than the
		// message when rows are inserted or removed.
		return position;
	}

	// 系统提醒和通知按钮的点击事件
	class BtnOkClick implements View.OnClickListener {
		/**
		 * Captures the message bound when the listener was attached. getView attaches a new
		 * listener on every bind, so a recycled button always acts on its current row.
		 */
		private YXXPushMessage pm;
		private int position;

		public BtnOkClick(YXXPushMessage pm, int position) {
			this.pm = pm;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int result = IMManager.imAppProvider.getPushSysAction(mContext, pm);
			// Only a return value of 1 counts as success. Any other value shows a failure toast
			// and leaves the message status unchanged.
			if (result != 1) {
				// 失败
				DialogUtils.showShortToast(mContext, "操作失败");
			} else {
				// 成功
				// 修改操作状态的那一项
				pm.setOpertatus((short) 1);
				TongZhiDBHelper helper = new TongZhiDBHelper(mContext);
				helper.modifyOpertatus(1, pm.getId());
				notifyDataSetChanged();

				// After a successful action, the group and friend caches are reloaded and their
				// online state reset, and then group and user names are resolved again.
				IMQunAndDiscusCache.cache.refresh();
				IMQunAndDiscusCache.cache.resetOnline();
				IMFriendCache.cache.refresh();
				IMFriendCache.cache.resetOnline2();
				// 重新加载群名称
				IMManager.resetQunName();
				IMManager.resetUserName();
			}
		}
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		// Works in three steps: find the row type, create or reuse that type's holder, and then
		// fill the holder from the message at this position.
		int type = getItemViewType(position);
		ViewHolderSys holderSys = null;
		ViewHolderNotice holderNotice = null;
		ViewHolderNewSingle holderNewSingle = null;
		ViewHolderNewsList holderNewList = null;
		ViewHolderXytz holderXytz = null;
		// Rows are inflated with a null parent, so the layout parameters of each layout's root
		// element are not applied.
		if (convertView == null) {
			switch (type) {
			case TYPE_SYS:// 系统消息
				holderSys = new ViewHolderSys();
				convertView = minflater.inflate(R.layout.hd_tz_item_syss, null);

				holderSys.imgTzType = (ImageView) convertView.findViewById(R.id.iv_hd_tz_item_sys_icon);
				holderSys.tvTitle = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_title);
				holderSys.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_time);
				holderSys.btnOk = (Button) convertView.findViewById(R.id.btn_hd_tz_item_sys_yes);
				holderSys.tvOk = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_yes);
				convertView.setTag(holderSys);

				break;
			case TYPE_NOTICE:
				holderNotice = new ViewHolderNotice();
				convertView = minflater.inflate(R.layout.hd_tz_item_notice, null);

				holderNotice.tvTitle = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_title);
				holderNotice.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_time);
				holderNotice.tvConter = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_conter);

				convertView.setTag(holderNotice);
				break;
			case TYPE_NEWS_SINGLE:
				holderNewSingle = new ViewHolderNewSingle();
				convertView = minflater.inflate(R.layout.hd_tz_item_new_single, null);

				holderNewSingle.tvTitle = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_title);
				holderNewSingle.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_time);
				holderNewSingle.tvConter = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_newsingle_conter);
				holderNewSingle.imgConter = (SimpleDraweeView) convertView.findViewById(R.id.img_hd_tz_item_newsingle_conter);

				convertView.setTag(holderNewSingle);

				break;
			case TYPE_NEWS_LIST:
				holderNewList = new ViewHolderNewsList();
				convertView = minflater.inflate(R.layout.hd_tz_item_news, null);
				convertView.setTag(holderNewList);
				break;
			case TYPE_XYTZ:
				holderXytz = new ViewHolderXytz();
				convertView = minflater.inflate(R.layout.hd_tz_item_xytz, null);

				holderXytz.tvTitle = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_title);
				holderXytz.tvTime = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_time);
				holderXytz.tvConter = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_notice_conter);
				holderXytz.btnOk = (Button) convertView.findViewById(R.id.btn_hd_tz_item_sys_yes);
				holderXytz.tvOk = (TextView) convertView.findViewById(R.id.tv_hd_tz_item_sys_yes);
				holderXytz.fr = (FrameLayout) convertView.findViewById(R.id.layout_hd_tz_item_sys_yes);
				convertView.setTag(holderXytz);
				break;
			default:
				break;
			}
		} else {

			// A recycled view is assumed to match this type because the list pools rows by view
			// type. Its tag is cast straight to the matching holder.
			switch (type) {
			case TYPE_SYS:// 系统消息
				holderSys = (ViewHolderSys) convertView.getTag();
				break;
			case TYPE_NOTICE:
				holderNotice = (ViewHolderNotice) convertView.getTag();
				break;
			case TYPE_NEWS_SINGLE:
				holderNewSingle = (ViewHolderNewSingle) convertView.getTag();
				break;
			case TYPE_NEWS_LIST:
				holderNewList = (ViewHolderNewsList) convertView.getTag();
				break;
			case TYPE_XYTZ:
				holderXytz = (ViewHolderXytz) convertView.getTag();
				break;

			default:
				break;
			}
		}

		switch (type) {
		case TYPE_SYS:// 系统消息

			YXXPushMessage pm = pmag.get(position);
			Timestamp tt = pm.getPushTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String tsStr = "";

			// A push time of 0 ms shows the unknown-time label; any other time is formatted as
			// yyyy/MM/dd HH:mm. The same rule repeats in each branch below.
			if (tt.getTime() == 0) {
				tsStr = "未知时间";
			} else {
				tsStr = sdf.format(tt);
			}

			// The icon follows the first kind flag that matches, with notice tested before sys, in
			// the same spirit as the order in getItemViewType.
			if (pm.isNotice()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_notice);
			} else if (pm.isSys()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_sys);

				// The accept controls appear only when SysMsg.isMe accepts the message and its
				// type is one of four request types: friend find, friend introduce, group invite
				// and group join. Any other case hides both the button and the label.
				if (SysMsg.isMe(pm)) {
					// 是待处理的，需要处理的
					SysMsg sm = SysMsg.init(pm);
					String smType = sm.getType();
					if (smType == null) {
						holderSys.btnOk.setVisibility(View.GONE);
						holderSys.tvOk.setVisibility(View.GONE);
					} else {
						if ("friend_find".equals(smType) || "friend_introduce".equals(smType)
								|| "qun_member_invite".equals(smType) || "qun_member_join_find".equals(smType)) {
							// Visibility is set from the operation status before the click
							// listener is attached for this bind.
							myButtonStyle(holderSys, pm);
							holderSys.btnOk.setOnClickListener(new BtnOkClick(pm, position));
						}else{
							holderSys.btnOk.setVisibility(View.GONE);
							holderSys.tvOk.setVisibility(View.GONE);
						}

					}
				} else {
					holderSys.btnOk.setVisibility(View.GONE);
					holderSys.tvOk.setVisibility(View.GONE);
				}

			} else if (pm.isGg()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_gg);
			} else if (pm.isNews()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_news);
			} else if (pm.isCj()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_cj);
			} else if (pm.isZy()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
			} else if (pm.isTishen()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_zy);
			} else if (pm.isFuxi()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_rw);
			} else if (pm.isWeike()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
			} else if (pm.isShijuan()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_ziyuan);
			} else if (pm.isJpbg()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_jpbg);
			} else if (pm.isOA()) {
				holderSys.imgTzType.setImageResource(R.drawable.tz_oa);
				//oa 审批不做处理
				holderSys.btnOk.setVisibility(View.GONE);
				holderSys.tvOk.setVisibility(View.GONE);
			}

			// String concatenation turns a null content into the text "null".
			holderSys.tvTitle.setText(pm.getNr() + "");
			holderSys.tvTime.setText(tsStr);

			break;
		case TYPE_NOTICE:

			pm = pmag.get(position);
			tt = pm.getPushTime();
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			tsStr = "";

			if (tt.getTime() == 0) {
				tsStr = "未知时间";
			} else {
				tsStr = sdf.format(tt);
			}
			// The title is parsed as HTML. Concatenating with "" turns a null title into the text
			// "null".
			holderNotice.tvTitle.setText(Html.fromHtml("" + pm.getTitle()));
			holderNotice.tvTime.setText(tsStr);

			// Two full-width spaces indent the body, and a null body becomes empty. Joining the
			// parsed Spanned to a String keeps only its plain text, so the HTML styling is lost.
			holderNotice.tvConter.setText("　　" + Html.fromHtml(pm.getNr() == null ? "" : pm.getNr().trim()));
			break;
		case TYPE_NEWS_SINGLE:

			pm = pmag.get(position);
			tt = pm.getPushTime();
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			tsStr = "";

			if (tt.getTime() == 0) {
				tsStr = "未知时间";
			} else {
				tsStr = sdf.format(tt);
			}

			holderNewSingle.tvTitle.setText(Html.fromHtml("" + pm.getTitle()));
			holderNewSingle.tvTime.setText(tsStr);

			holderNewSingle.tvConter.setText("　　" + Html.fromHtml(pm.getDes() == null ? "" : pm.getDes().trim()));

			// The image appears only when the picUrl parameter is non-empty. Its width is the
			// screen width minus 100, and the 1.33 width-to-height ratio sets the height; for
			// example, a 1080-wide screen gives 980 × about 737.
			String picUrl = pm.getParam("picUrl");
			if (picUrl != null && !picUrl.isEmpty()) {
				holderNewSingle.imgConter.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lvp = holderNewSingle.imgConter.getLayoutParams();
				lvp.width = DisplayUtils.getDisplayWidth(mContext) - 100;
				holderNewSingle.imgConter.setAspectRatio(1.33f);
				ImageLoader.loadImage(holderNewSingle.imgConter, picUrl);
			} else {
				// Hiding the image here stops a recycled row from keeping the previous message's
				// picture.
				holderNewSingle.imgConter.setVisibility(View.GONE);
			}

			break;
		case TYPE_NEWS_LIST:// 多图片新闻

			pm = pmag.get(position);
			tt = pm.getPushTime();
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			tsStr = "";

			if (tt.getTime() == 0) {
				tsStr = "未知时间";
			} else {
				tsStr = sdf.format(tt);
			}
			holderNewList.tvTitle.setText(Html.fromHtml("" + pm.getTitle()));
			holderNewList.tvTime.setText(tsStr);
			holderNewList.imgConter.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nopicture));
			break;

		case TYPE_XYTZ:
			pm = pmag.get(position);
			tt = pm.getPushTime();
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			tsStr = "";

			if (tt.getTime() == 0) {
				tsStr = "未知时间";
			} else {
				tsStr = sdf.format(tt);
			}
			break;
		default:
			break;
		}

		return convertView;

	}

	/**
	 * Status 0 shows the accept button. Status 1 shows the agreed label and status 2 the refused
	 * label. Any other value is treated like 0 and shows the button.
	 */
	private void myButtonStyle(ViewHolderSys holderSys, YXXPushMessage pm) {

		if (pm.getOpertatus() == 0) {
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
		} else if (pm.getOpertatus() == 1) {
			holderSys.btnOk.setVisibility(View.GONE);
			holderSys.tvOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setText("已同意");
		} else if (pm.getOpertatus() == 2) {
			holderSys.btnOk.setVisibility(View.GONE);
			holderSys.tvOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setText("已拒绝");
		} else {
			holderSys.btnOk.setVisibility(View.VISIBLE);
			holderSys.tvOk.setVisibility(View.GONE);
		}

	}

	/*
	 * 系统消息
	 */
	class ViewHolderSys {
		private ImageView imgTzType;
		private TextView tvTitle;
		private TextView tvTime;
		/**
		 * The button and tvOk are shown one at a time, chosen by myButtonStyle or hidden together.
		 */
		private Button btnOk;
		private TextView tvOk;
	}

	/*
	 * 通知一般
	 */
	class ViewHolderNotice {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvConter;
	}

	/*
	 * 新闻（单图片）
	 */
	class ViewHolderNewSingle {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvConter;
		private SimpleDraweeView imgConter;
	}

	/*
	 * 新闻（多图片）
	 */
	class ViewHolderNewsList {
		private TextView tvTitle;
		private TextView tvTime;
		private ImageView imgConter;
		private LinearLayout layoutMore;
	}

	/*
	 * 校园通知
	 */
	class ViewHolderXytz {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvConter;
		private Button btnOk;
		private FrameLayout fr;
		private TextView tvOk;
	}

}
