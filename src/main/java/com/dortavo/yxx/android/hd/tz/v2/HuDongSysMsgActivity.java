/*
 * Shows one pushed system notice and lets the user accept or refuse it when it is a friend
 * request, a group invitation or a group join request addressed to them. onCreate reads the push
 * message from the launching intent, parses it into a SysMsg, binds the views, then fills them.
 * Depending on the message type, the yes/no buttons are wired to one of three ProgressExecutors.
 * Each executor calls the remote service in execute() and reacts to the returned code in
 * doResult(). On success it stores the new status (1 accepted, 2 refused) in the local
 * notification database and locks both buttons. Closing the screen hands the chosen status and the
 * list position back to the caller.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.controls.allutils.DateUtils;
import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

public class HuDongSysMsgActivity extends BaseTopActivity {

	private TextView tvNr;
	private TextView tvLianXiRen;
	private TextView tvTime;

	private TextView tvBeiZhu;// 验证信息

	private Button btnYes;
	private Button btnNo;

	/**
	 * pm is the raw pushed message; sm is parsed from it in initData and supplies the type and the
	 * sqid request id used by the executors.
	 */
	private YXXPushMessage pm;
	private SysMsg sm;
	/**
	 * Each click listener sets this before starting its executor. execute() sends it to the
	 * service, doResult() uses it to pick the yes or no style, and closeActivity() turns it into
	 * the returned status.
	 */
	private boolean yesorno;
	private boolean mIsException = false;
	/**
	 * Set true when an executor starts and reset to false when doResult sees a failure, so it
	 * stays true only after a successful operation.
	 */
	private boolean isOperate = false;// 是否做过处理(来区分是直接点返回还是处理后点返回)
	private String mExceptionStr = "";
	/**
	 * Row index supplied by the caller, echoed back unchanged in the result intent.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_tz_sys_mag);
		IMApplication.getInstance().addActivity(this);
		// Order matters: initViewData needs pm and sm from initData and the views bound by
		// initView.
		initData();
		initView();
		initViewData();
	}

	private void initViewData() {
		// The content is split at its first comma into main text and note. For example, "A asks to
		// join,hi, there" shows "A asks to join" and the note "hi, there". Without a comma the
		// note view is hidden.
		int index = pm.getNr().indexOf(",");
		String nr = pm.getNr();
		IM_Friend im_f = IMFriendCache.cache.getFriend(pm.getParam("fid"));
		if (im_f != null) {
			tvLianXiRen.setText(im_f.getXm());
		}
		if (-1 == index) {
			tvNr.setText(nr);
			tvBeiZhu.setVisibility(View.GONE);
		} else {
			String showNr = nr.substring(0, index);
			String showBeiZhu = nr.substring(index + 1);
			tvNr.setText(showNr);
			tvBeiZhu.setText(showBeiZhu);
		}
		String str = "";
		if (pm.getPushTime() != null) {
			str = DateUtils.timestampToString(pm.getPushTime(), "yyyy-MM-dd");
		}
		// When both times exist, sj overrides the formatted pushTime; its first five characters
		// are dropped, so a shorter sj throws.
		if (pm.getSj() != null) {
			str = pm.getSj().substring(5);
		}
		tvTime.setText(str);

		// Status 0 is pending, 1 accepted, 2 refused, the same values yesStyle and noStyle write.
		// Buttons get listeners only when the notice is pending and SysMsg.isMe(pm) holds. In
		// every other case they stay visible but do nothing on click.
		if (pm.getOpertatus() == 0) {// 还未处理
			if (SysMsg.isMe(pm)) {
				// A missing or unrecognised type hides both buttons instead of leaving them inert.
				if (sm.getType() == null) {
					btnYes.setVisibility(View.GONE);
					btnNo.setVisibility(View.GONE);
				} else if ("qun_member_invite"
						.equals(sm.getType())) {
					btnYes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = true;
							agreeInviteJoinQun.start();
						}
					});
					btnNo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = false;
							agreeInviteJoinQun.start();
						}
					});
				} else if ("qun_member_join_find".equals(sm.getType())) {
					btnYes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = true;
							agreeApplyJoinQun.start();
						}
					});
					btnNo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = false;
							agreeApplyJoinQun.start();
						}
					});
				} else if ("friend_find".equals(sm.getType())
						|| "friend_introduce".equals(sm.getType())) {
					btnYes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = true;
							agreeMakeFriend.start();
						}
					});
					btnNo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							yesorno = false;
							agreeMakeFriend.start();
						}
					});
				} else {
					btnYes.setVisibility(View.GONE);
					btnNo.setVisibility(View.GONE);
				}
			}
		} else if (pm.getOpertatus() == 1)// 已同意
		{
			btnYes.setEnabled(false);
			btnNo.setEnabled(false);
			btnYes.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.button_hover));
			btnYes.setText("已同意");
		}
		if (pm.getOpertatus() == 2)// 已拒绝
		{
			btnYes.setEnabled(false);
			btnNo.setEnabled(false);
			btnNo.setTextColor(this.getResources().getColor(R.color.wh));
			btnNo.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.button_red_hover));
			btnNo.setText("已拒绝");
		}
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText("系统通知");
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		Button btnNext = (Button) findViewById(R.id.btn_top_ok);
		btnNext.setVisibility(View.GONE);
		tvNr = (TextView) findViewById(R.id.tv_nr);
		tvLianXiRen = (TextView) findViewById(R.id.tv_lianxiren);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvBeiZhu = (TextView) findViewById(R.id.tv_beizhu);
		btnYes = (Button) this.findViewById(R.id.btn_yes);
		btnNo = (Button) this.findViewById(R.id.btn_no);
	}

	private void initData() {
		Bundle bundle;
		// A nested "launchBundle" extra takes precedence over the intent's own extras.
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		pm = (YXXPushMessage) bundle.getSerializable("pm");
		sm = SysMsg.init(pm);
		position = bundle.getInt("position");
	}

	/**
	 * 同意加群
	 */
	public ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(
			this, R.drawable.progress_bar_loading) {

		@Override
		public Integer execute() throws Exception {
			// Marked before the call; doResult clears it again if the call fails.
			isOperate = true;
			String sqid = sm.getParam("sqid");
			try {
				IMManager.imAppProvider.createIMCQunService()
						.agreeInviteJoinQun(sqid, yesorno, "", pm.getId());
				return 1;
			} catch (Exception e) {
				// A failure message containing a comma is cut to the text before the first comma.
				// For example, "Already a member,E12" shows "Already a member". A null message or
				// one without a comma is replaced by the generic failure text.
				mExceptionStr = e.getLocalizedMessage();
				if (mExceptionStr != null && mExceptionStr.contains(",")) {
					String[] arrays = mExceptionStr.split(",");
					mExceptionStr = arrays[0];
				} else {
					mIsException = true;
					mExceptionStr = "操作失败";
				}
				return 0;
			}

		}

		@Override
		public void doResult(Integer result) {
			if (result == 1) {
				mIsException = false;
				// These refreshes run on success whether the invite was accepted or refused.
				IMQunAndDiscusCache.cache.refresh();
				IMQunAndDiscusCache.cache.resetOnline();
				IMManager.resetQunName();
				DialogUtils.showShortToast(HuDongSysMsgActivity.this, "操作成功！");
			} else {
				isOperate = false;
				DialogUtils.showShortToast(HuDongSysMsgActivity.this,
						mExceptionStr);
				return;
			}
			if (yesorno) {
				yesStyle();
			} else {
				noStyle();
			}
		}
	};

	/**
	 * 处理加群申请
	 */
	private ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(
			this, R.drawable.progress_bar_loading) {

		@Override
		public Integer execute() throws Exception {
			isOperate = true;
			String sqid = sm.getParam("sqid");
			try {
				// The SysMsg content is sent as the note here, whereas the invite call sends an
				// empty string and the friend call sends the raw push content.
				String bz = sm.getNr();
				IMManager.imAppProvider.createIMCQunService()
						.agreeApplyJoinQun(sqid, yesorno, bz, pm.getId());
				return 1;
			} catch (Exception e) {
				mExceptionStr = e.getLocalizedMessage();
				if (mExceptionStr != null && mExceptionStr.contains(",")) {
					String[] arrays = mExceptionStr.split(",");
					mExceptionStr = arrays[0];
				} else {
					mIsException = true;
					mExceptionStr = "操作失败";
				}
				return 0;
			}

		}

		@Override
		public void doResult(Integer result) {
			if (result == 1) {
				mIsException = false;
				DialogUtils.showShortToast(HuDongSysMsgActivity.this, "操作成功！");
			} else {
				isOperate = false;
				DialogUtils.showShortToast(HuDongSysMsgActivity.this,
						mExceptionStr);
				return;
			}
			if (yesorno) {
				yesStyle();
			} else {
				noStyle();
			}
		}
	};
	/**
	 * 添加好友同意
	 */
	ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(this,
			R.drawable.progress_bar_loading) {

		@Override
		public Short execute() throws Exception {
			isOperate = true;
			String sqid = sm.getParam("sqid");
			String nr = pm.getNr();
			try {
				IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid,
						yesorno, nr, pm.getId());
				// This executor's codes are reversed from the other two: 0 means success and 1
				// failure, and doResult tests for 0 accordingly.
				return 0;
			} catch (Exception e) {
				mExceptionStr = e.getLocalizedMessage();
				if (mExceptionStr != null && mExceptionStr.contains(",")) {
					String[] arrays = mExceptionStr.split(",");
					mExceptionStr = arrays[0];
				} else {
					mIsException = true;
					mExceptionStr = "操作失败";
				}
				return 1;
			}

		}

		@Override
		public void doResult(Short result) {
			if (result == 0) {
				mIsException = false;
				DialogUtils.showShortToast(HuDongSysMsgActivity.this, "操作成功！");
				// The friend cache, online state and user names are reloaded so that a newly
				// accepted friend appears.
				IMFriendCache.cache.refresh();
				IMFriendCache.cache.resetOnline2();
				IMManager.resetUserName();
			} else {
				isOperate = false;
				DialogUtils.showShortToast(HuDongSysMsgActivity.this,
						mExceptionStr);
				return;
			}
			if (yesorno) {
				yesStyle();
			} else {
				noStyle();
			}
		}
	};

	/**
	 * Persists status 1 under this notice's id, the value initViewData reads as accepted, then
	 * applies the same locked look that branch uses.
	 */
	private void yesStyle() {
		TongZhiDBHelper helper = new TongZhiDBHelper(this);
		helper.modifyOpertatus(1, pm.getId());
		btnYes.setEnabled(false);
		btnNo.setEnabled(false);
		btnYes.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.button_hover));
		textStyle();
	}

	/**
	 * Persists status 2 under this notice's id and mirrors the refused look from initViewData.
	 */
	private void noStyle() {
		TongZhiDBHelper helper = new TongZhiDBHelper(this);
		helper.modifyOpertatus(2, pm.getId());
		btnYes.setEnabled(false);
		btnNo.setEnabled(false);
		btnNo.setTextColor(this.getResources().getColor(R.color.wh));
		btnNo.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.button_red_hover));
		textStyle();
	}

	/**
	 * Only the pressed button's label changes; the other keeps its text.
	 */
	private void textStyle() {
		if (yesorno) {
			btnYes.setText("已同意");
		} else {
			btnNo.setText("已拒绝");
		}
	}

	private void closeActivity() {
		// yesorno starts false, so operstatus is 2 when nothing was done. Callers should check the
		// result code first: 10 means an action succeeded, 11 means nothing was done.
		short operstatus;
		if (yesorno) {
			operstatus = 1;
		} else {
			operstatus = 2;
		}
		Intent intent = new Intent();
		intent.putExtra("operstatus", operstatus);
		intent.putExtra("position", position);
		if (isOperate) {
			setResult(10, intent);
		} else {
			setResult(11, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
}
