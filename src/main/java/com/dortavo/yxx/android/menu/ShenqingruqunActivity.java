/*
 * Lets the user type a group ID and ask to join that group. The join button checks for an ID and
 * opens a dialog for a request message. Confirming runs applyJoinQun through a ProgressExecutor,
 * whose execute returns 1 for success, 2 when the service reports the group missing, and 0 for any
 * other failure. doResult turns that code into a toast, and on success refreshes the group cache
 * and closes the screen. An inner adapter lists FindFriend entries: tapping a name opens
 * FindFriendDataActivity, and its button sends a friend request unless the person is already in
 * IMFriendCache.
 */
package com.dortavo.yxx.android.menu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.v2.FindFriend;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ShenqingruqunActivity extends BaseTopActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_sqjrqz);
		IMApplication.getInstance().addActivity(this);// Activity加入App对象
		try {
			// If this lookup throws, imm stays null, which is why the back paths check it before
			// hiding the soft keyboard.
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		} catch (Exception | Error e) {
			
		}
		initView();
		initListener();
	}

	private Button btnBack;//返回button
	private TextView tvTitle;//标题text
	private Button btnOk;//确认button
	private Button btnSqjr;//申请加入button
	private EditText etTextName;//群ID
	private InputMethodManager imm;
	
	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		// Only ACTION_DOWN hides the keyboard, and every event still goes on to super so views get
		// their touches.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				View v = getCurrentFocus();
				Utils.hideKeyboard(ev, v, this);// 隐藏Keyboard
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("加入群组");
		
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		
		btnSqjr= (Button) findViewById(R.id.btn_shenqingruqun_sqjr);
		etTextName=(EditText) findViewById(R.id.et_shenqingruqun_name);
		
	}

	private void initListener() {
		// 返回按钮事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
				}
				ShenqingruqunActivity.this.finish();
			}
		});
		
		btnSqjr.setOnClickListener(new View.OnClickListener() {
			// This listener field is assigned again on each click, so the dialog's execute reads
			// the message box from the latest inflated dialog.
			private EditText edQqxx;
			@Override
			public void onClick(View v) {
				// Any non-empty text passes, spaces included; an empty field only shows the
				// enter-ID toast.
				if (etTextName.getText()!=null&&!"".equals(etTextName.getText().toString())) {
					LayoutInflater li = LayoutInflater.from(ShenqingruqunActivity.this);
					View promptsView = li.inflate(R.layout.hudong_sqrq, null);
					edQqxx = (EditText) promptsView.findViewById(R.id.et_hudong_sqrq_qqxx);
					new AlertDialog.Builder(ShenqingruqunActivity.this).setTitle("发送请求").setView(promptsView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProgressExecutor<Integer> applyJoinQun = new ProgressExecutor<Integer>(ShenqingruqunActivity.this, R.drawable.progress_bar_loading) {
								@Override
								public Integer execute() throws Exception {
									// The ID and message are read inside execute, so they are the
									// field contents at the time the request runs.
									String qid = etTextName.getText().toString();
									String bz = edQqxx.getText().toString();
									try {
										IMManager.imAppProvider.createIMCQunService().applyJoinQun(qid, bz);
										return 1;
									} catch (Exception e) {
										// Code 2 needs the exception message to equal this exact
										// text; any other message, or a null one, gives 0.
										if ("群不存在".equals(e.getMessage()))
											return 2;
										else
											return 0;
									}
								}

								@Override
								public void doResult(Integer result) {
									if (result==1) {
										DialogUtils.showShortToast(ShenqingruqunActivity.this, "已申请加入该群！");
										// The group and discussion cache is refreshed before
										// finish so other screens see the new state.
										IMQunAndDiscusCache.cache.refresh();// 加入群成功,刷新群、讨论组缓存
										ShenqingruqunActivity.this.finish();
									} else if (result==2) {
										DialogUtils.showShortToast(ShenqingruqunActivity.this, "群不存在");
									} else {
										DialogUtils.showShortToast(ShenqingruqunActivity.this, "申请失败");
									}
								}
							};
							applyJoinQun.start();
						}
					}).setNegativeButton("取消", null).show();
				} else {
					DialogUtils.showShortToast(ShenqingruqunActivity.this, "请输入群ID");
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(etTextName.getWindowToken(), 0);
		}
		super.onBackPressed();
	}
	/**
	 * Each row shows a FindFriend's getXm and getXx values plus a button that sends a friend
	 * request to that entry.
	 */
	class FindFriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<FindFriend> findFriends;
		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		 */
		public FindFriendsAdapter(List<FindFriend> findFriends) {
			if(findFriends!=null) {
				this.findFriends = findFriends;
			} else {
				this.findFriends = new ArrayList<FindFriend>();
			}
			inflater = LayoutInflater.from(ShenqingruqunActivity.this);
		}

		@Override
		public int getCount() {
			return findFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return findFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is built only when a row is first inflated and is kept in the view's tag;
			// recycled rows fetch it back instead of calling findViewById again.
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_add_new_friend_item, null);
				holder.tvXm = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xm);
				// The name is underlined so it reads as a tappable link.
				holder.tvXm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.tvXx = (TextView) convertView.findViewById(R.id.tv_add_new_friend_item_xx);
				holder.btnJwhy = (Button) convertView.findViewById(R.id.btn_add_new_friend_item_jwhy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both listeners are set again on every call, so a recycled row always acts on the
			// entry now at this position.
			final FindFriend findFriend = findFriends.get(position);
			holder.tvXm.setText(findFriend.getXm());
			holder.tvXm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//to FindFriendDataActivity
					Intent intent = new Intent(ShenqingruqunActivity.this,
							FindFriendDataActivity.class);
					Bundle extras = new Bundle();
					// The entry travels as a Serializable extra under the key findFriend.
					extras.putSerializable("findFriend", findFriend);
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			holder.tvXx.setText(findFriend.getXx());
			holder.btnJwhy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater li = LayoutInflater.from(ShenqingruqunActivity.this);
					View promptsView = li.inflate(R.layout.hudong_add_new_friend_dialog, null);
					final EditText etBz = (EditText)promptsView.findViewById(R.id.ed_add_new_friend_dialog_qqxx);
					// The id is captured before the dialog opens, so the request goes to the row
					// that was tapped.
					final String newFriendId = findFriend.getId();
					new AlertDialog.Builder(ShenqingruqunActivity.this).setTitle("发送请求").setView(promptsView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProgressExecutor<Short> findFriend = new ProgressExecutor<Short>(ShenqingruqunActivity.this, R.drawable.progress_bar_loading) {
								@Override
								public Short execute() throws Exception {
									IMCService service =  ClientFactory.createService(IMCService.class);
									String bz = etBz.getText().toString();
									// The request is sent only when the cache has no friend with
									// this id; otherwise 0 comes back without any service call.
									// Exceptions from applyMakeFriend are not caught here.
									if(IMFriendCache.cache.getFriend(newFriendId) == null){
										service.applyMakeFriend(newFriendId, bz);
										return 1;
									}else{
										return 0;
									}
								}
								@Override
								public void doResult(Short t) {
									if(t==1){
										// The friend cache is refreshed after a request is sent,
										// and the log line shows the cache lookup for that id
										// afterward.
										IMFriendCache.cache.refresh();// 申请添加好友,刷新好友缓存;
										Log.i("TAG", "isFriend ="+IMFriendCache.cache.getFriend(newFriendId));
										DialogUtils.showShortToast(ShenqingruqunActivity.this, "已发送申请");
									}else{
										DialogUtils.showShortToast(ShenqingruqunActivity.this, "已经是好友，无需重复申请");
									}
								}
							};
							findFriend.start();
						}
					}).setNegativeButton("取消", null).show();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvXm;
			private TextView tvXx;
			private Button btnJwhy;
		}
	}
	
}
