/*
 * Shows a chat group's details and member list. When the launching intent carries a "msg" extra,
 * it shows the approval flow of that message's process instance instead. onCreate reads the intent
 * extras, binds the views, then picks one of the two modes. In group mode a ProgressExecutor loads
 * the members from the group service, treats the level-9 member as owner, and fills the list and
 * header. The pop menu offers invite and kick actions, and the exit button disbands the group
 * (owner) or leaves it, then finishes every registered activity whose class name lacks
 * "MainActivity".
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.ReceiveActivity;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.oa.im.entity.OAProcessInstFlow;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.utils.SavePath;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QunZuChengyuanActivity extends ReceiveActivity {
	
	/**
	 * Shown as a menu label and also compared in the menu click handler, so the displayed text and
	 * the dispatch value must stay identical.
	 */
	public static final String  YQHYJRQ= "邀请好友加入群";
	
	/**
	 * Same dual role as the invite label: menu text and dispatch key for the kick action.
	 */
	public static final String TRCQ="踢人出群";

	private Button btBack;

	private Button btMore;

	private PopMenu menu;

	/**
	 * Pop menu rows, each a map with a single "key" entry holding one of the two label constants;
	 * built in initViewData.
	 */
	private List<Map<String, Object>> datas;

	/**
	 * Stays null in approval mode, which is why onMessageReceive checks it before refreshing.
	 */
	private TlzAdapter mingdanAdapter;
	private Button btnSend;
	private Button btnExitTlz;

	private CheckBox cbCheck;

	private LinearLayout llQunXx;

	// 群组名称
	private TextView tvMc;
	// 群主
	private TextView tvCjr;
	// 创建时间
	private TextView tvCjsj;
	// 群号
	private TextView tvId;
	// 群成员列表
	private ListView lvCy;

	private TextView edTitle;

	private IM_Qun im_Qun;

	/**
	 * Set when members load; stays null until then or when no member has level 9, and then the
	 * exit button only shows a toast.
	 */
	private IM_Qun_Member qzMember;

	/**
	 * Created only in group mode; onActivityResult starts it again to reload members after the
	 * kick screen returns.
	 */
	private ProgressExecutor<List<IM_Qun_Member>> listQunMember;
	/**
	 * Kept so onDestroy can dismiss the disband confirmation if it is still showing.
	 */
	private Dialog dlg;

	// 审批历史
	private IMMsg msg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_qun_zu);
		IMApplication.getInstance().addActivity(QunZuChengyuanActivity.this);
		// initData must run before initView, because the title text comes from im_Qun.
		initData();
		initView();

		if (msg == null) {
			initViewData();
			initListener();
		} else {
			// Approval mode hides the group-only controls and header, and only the back button
			// gets a listener.
			btMore.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
			btnExitTlz.setVisibility(View.GONE);
			llQunXx.setVisibility(View.GONE);
			edTitle.setVisibility(View.GONE);
			initWithTzCy();
			btBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with extras triggers a reload; listQunMember reads the field im_Qun, not
		// the local copy taken from the result.
		if (data != null && data.getExtras() != null) {

			IM_Qun im_Qun = (IM_Qun) data.getExtras().get("data");

			if (getIntent().hasExtra("msg")) {
				msg = (IMMsg) data.getExtras().get("msg");
			}

			if (im_Qun != null) {
				im_Qun.getMember();
				listQunMember.start();
			} else {
				// A result without a "data" group closes the screen.
				DialogUtils.showShortToast(this, "该群不存在");
				finish();
			}

		}
	}

	private void initData() {
		// getExtras() is dereferenced directly, so the intent must carry extras; a missing
		// "im_Qun" leaves the field null.
		im_Qun = (IM_Qun) getIntent().getExtras().get("im_Qun");
		if (getIntent().hasExtra("msg")) {
			msg = (IMMsg) getIntent().getExtras().get("msg");
		}
	}

	private void initView() {
		tvMc = (TextView) findViewById(R.id.tv_qz_mc);
		tvCjr = (TextView) findViewById(R.id.tv_qz_cjr);
		tvCjsj = (TextView) findViewById(R.id.tv_qz_cjsj);
		tvId = (TextView) findViewById(R.id.tv_qz_id);
		btnSend = (Button) findViewById(R.id.btn_sendmsg);
		btnExitTlz = (Button) findViewById(R.id.btn_exit_dis);
		cbCheck = (CheckBox) findViewById(R.id.cb_hudong_tcq);
		llQunXx = (LinearLayout) findViewById(R.id.ll_qun_xx);
		lvCy = (ListView) findViewById(R.id.lv_qun_chenyuan_list);
		btBack = (Button) findViewById(R.id.login_reback_btn);
		btMore = (Button) findViewById(R.id.ib_title_more);
		edTitle = (TextView) findViewById(R.id.tv_title);
		if (im_Qun != null) {
			edTitle.setText(im_Qun.getMc());
		} else {
			edTitle.setText("未知");
		}
	}

	private void initViewData() {

		// Menu rows follow this list order: invite first, kick second.
		datas = new ArrayList<Map<String, Object>>();
		List<String> list = new ArrayList<String>();
		list.add(YQHYJRQ);
		list.add(TRCQ);

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", list.get(i));

			datas.add(map);
		}

		listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(QunZuChengyuanActivity.this, R.drawable.progress_bar_loading) {

			@Override
			public List<IM_Qun_Member> execute() throws Exception {
				// Fetches the members for the current group id; doResult then receives the
				// returned list.
				return IMManager.imAppProvider.createIMCQunService().listQunMember(im_Qun.getQid());
			}

			@Override
			public void doResult(List<IM_Qun_Member> result) {

				if (result != null) {
					// If several members have level 9, the last one in the list becomes qzMember.
					for (IM_Qun_Member mem : result) {
						// 级别 9 为群主
						if (mem.getJb() == 9) {
							qzMember = mem;
						}
					}

					mingdanAdapter = new TlzAdapter(result, getBaseContext());
					lvCy.setAdapter(mingdanAdapter);
				} else {
					DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
				}
				if (im_Qun != null) {
					tvMc.setText("" + im_Qun.getMc());
					tvId.setText("" + im_Qun.getQid());

					// The owner name comes from the group cache by creator id; any exception in
					// the lookup keeps the placeholder text.
					if (im_Qun.getCjr() != null) {
						String xm = "群主去火星了";
						try {
							xm = IMQunAndDiscusCache.cache.getMember(im_Qun.getCjr()).getXm();
						} catch (Exception e) {
						}
						tvCjr.setText("" + xm);
					} else {
						// A group without a creator id shows the system label as owner.
						tvCjr.setText("系统");
					}

					if (im_Qun.getCjsj() != null) {
						// Uses the 24-hour clock with two spaces between the date and the time.
						DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
						String tsStr = "";
						tsStr = sdf.format(im_Qun.getCjsj());
						tvCjsj.setText(tsStr);
					} else {
						tvCjsj.setText("");
					}

				} else {
					// Without a group, every header field shows the same return-to-chat prompt.
					tvMc.setText("群组信息为空，请返回聊天界面!");
					tvId.setText("群组信息为空，请返回聊天界面!");
					tvCjr.setText("群组信息为空，请返回聊天界面!");
					tvCjsj.setText("群组信息为空，请返回聊天界面!");
				}

			}
		};
		listQunMember.start();
	}

	private void initListener() {
		AdapterView.OnItemClickListener moreClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items come from datas, so each one is a map carrying "key".
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				// Invite opens CreateTaolunzu in "yqr" mode with the group attached.
				if (map.get("key").equals(YQHYJRQ)) {
					Intent intent = new Intent();
					intent.setClass(QunZuChengyuanActivity.this, 
							CreateTaolunzu.class);
					intent.putExtra("qun", im_Qun);
					intent.putExtra("type","yqr");
					startActivity(intent);

				}

				// Scans the group object's own member list for the logged-in user; only levels 2
				// and 9 open the kick screen, other levels get a toast, and nothing happens if the
				// user is not in the list.
				if (map.get("key").equals(TRCQ)) {

					List<IM_Qun_Member> members = im_Qun.getMember();
					for (int i = 0; i < members.size(); i++) {
						short jb = members.get(i).getJb();
						if (members.get(i).getUserid().equals(LoginUser.getUserid())) {
							// 只有管理员(2)和群主(9)可以踢人
							if (jb == 2
									|| jb == 9) {
								Intent intent = new Intent();
								intent.setClass(getBaseContext(), TiRenChuQunActivity.class);
								intent.putExtra("qun", im_Qun);
								// Started for a result so that onActivityResult reloads the member
								// list afterwards.
								startActivityForResult(intent, 0);
							} else {
								DialogUtils.showShortToast(getBaseContext(), "请找管理员,你没有这个权限");
							}
						}
					}
				}

				// The menu is closed after any choice.
				if (menu != null) {// 如果当前展示着菜单
					menu.window.dismiss();
				}
			}
		};

		// The send-message button only goes back to the previous screen.
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Menu width is half the first value from getWidthandHeight, e.g. 1080 gives 540.
				int[] widths = SavePath.getWidthandHeight(QunZuChengyuanActivity.this);
				int width = widths[0];
				width = (int) (width * 0.5);
				// A new PopMenu is built on every press and stored in menu so the item handler can
				// dismiss it.
				menu = new PopMenu(v, QunZuChengyuanActivity.this, datas, moreClickListener, null, width);
				menu.changPopState(v);
			}
		});

		btnExitTlz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ProgressExecutor<Integer> leaveOrRemoveQun = new ProgressExecutor<Integer>(QunZuChengyuanActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public Integer execute() throws Exception {

						// If the logged-in user matches the owner's id, ignoring case, the group
						// is removed and 1 is returned; otherwise the user leaves and 0 is
						// returned, which selects the toast in doResult.
						if (qzMember.getUserid() != null && LoginUser.getUserDir() != null
								&& qzMember.getUserid().toLowerCase().equals(LoginUser.getUserid().toLowerCase())) {
							IMManager.imAppProvider.createIMCQunService().removeQun(im_Qun.getQid());
							return 1;
						} else {
							IMManager.imAppProvider.createIMCQunService().leave(im_Qun.getQid());
						}
						return 0;
					}

					@Override
					public void doResult(Integer t) {
						if (t == 1) {
							DialogUtils.showShortToast(QunZuChengyuanActivity.this, "成功解散该群");
						} else {
							DialogUtils.showShortToast(QunZuChengyuanActivity.this, "成功退出该群");
						}
						// After either outcome the group cache is refreshed and every registered
						// activity whose local class name lacks "MainActivity" is finished,
						// including this one.
						IMQunAndDiscusCache.cache.refresh();
						List<Activity> listAct = IMApplication.getInstance().getActivityList();
						if (listAct != null && listAct.size() > 0) {
							for (Activity activity : listAct) {
								if (!activity.getLocalClassName().contains("MainActivity")) {
									activity.finish();
								}
							}
						}
					}

				};

				// Without a known owner the exit is refused with a toast.
				if (qzMember != null) {
					// The owner must confirm before disbanding; any other member leaves at once,
					// with no dialog.
					if (qzMember.getUserid().equals(LoginUser.getUserid())) {
						// 如果是群主
						DialogAction okAction = new DialogAction() {

							@Override
							public boolean action() {
								leaveOrRemoveQun.start();
								return true;
							}

						};

						dlg = DialogUtils.showConfirmDialog(QunZuChengyuanActivity.this, "提示", "您确定要解散该群？", okAction);
					} else {
						leaveOrRemoveQun.start();
					}
				} else {
					DialogUtils.showShortToast(getBaseContext(), "该群无法退出");
				}
			}
		});

	}

	/**
	 * Row adapter for approval mode: each map supplies "spjg" as status text and "spr" as a name,
	 * and both are passed through toString, so every row map must hold both keys.
	 */
	class TZAdapter extends BaseAdapter {

		private List<Map<String, Object>> map;

		class ViewHolder {
			private TextView tvZx;
			private TextView tvSf;
			private CheckBox cbCheck;
			private TextView tvName;
		}

		public TZAdapter(List<Map<String, Object>> map, Context context) {
			this.map = map;
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public Object getItem(int position) {
			return map.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;

		private Context mContext;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (null == convertView) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);

				holder.tvSf = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Approval rows show neither the checkbox nor the role label.
			holder.cbCheck.setVisibility(View.GONE);
			Map<String, Object> mapCy = map.get(position);
			holder.tvZx.setText(mapCy.get("spjg").toString());
			holder.tvName.setText(mapCy.get("spr").toString());
			holder.tvSf.setVisibility(View.GONE);



			return convertView;
		}
	}

	/**
	 * Row adapter for group members, using the same item layout as TZAdapter.
	 */
	class TlzAdapter extends BaseAdapter {

		private List<IM_Qun_Member> members;

		class ViewHolder {
			private TextView tvZx;
			private TextView tvSf;
			private CheckBox cbCheck;
			private TextView tvName;

		}

		public TlzAdapter(List<IM_Qun_Member> members, Context context) {
			// A null list becomes an empty one, so getCount returns 0 rather than failing.
			if (members != null) {
				this.members = members;
			} else {
				this.members = new ArrayList<IM_Qun_Member>();
			}

			inflater = LayoutInflater.from(context);
			mContext = context;

		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;

		private Context mContext;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (null == convertView) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);

				holder.tvSf = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_shenfen);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.tvZx = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbCheck.setVisibility(View.GONE);
			final IM_Qun_Member member = members.get(position);
			if (member != null) {
				// Level codes match the kick check: 9 is owner, 2 is admin, 0 is a plain member.
				if (member.getJb() == 9) {
					holder.tvSf.setText("(群主)");
				} else if (member.getJb() == 2) {
					holder.tvSf.setText("(管理员)");
				} else if (member.getJb() == 0) {
					holder.tvSf.setText("(成员)");
				}
			} else {
				holder.tvSf.setText("无法获取用户级别");
			}

			if (member != null) {
				holder.tvName.setText(member.getXm().toString());
			} else {
				holder.tvName.setText("无法获取用户姓名");
			}

			IMFriendCache.cache.getFriend(member.getUserid());
			// The online status column is hidden in this list.
			holder.tvZx.setVisibility(View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Tapping a row opens a chat with that member, taken from the friend cache;
					// tapping the logged-in user's own row only shows a toast.
					if (member.getUserid().equals(LoginUser.getUserid())) {
						DialogUtils.showShortToast(getBaseContext(), "不能和自己聊天");
					} else {
						IM_Friend to = IMFriendCache.cache.getFriend(member.getUserid());

						// Earlier chat screens are closed first, so only the new chat remains
						// open.
						IMApplication.finishChatActivity();// 先关闭之前的所有聊天界面
						Intent intent = new Intent();
						intent.setClass(getBaseContext(), ChatActivity.class);
						intent.putExtra("friend", to);
						intent.putExtra("position", 0);
						intent.putExtra("isZx", false);
						startActivity(intent);

					}

				}

			});


			return convertView;
		}
	}

	/**
	 * Fills the list with one row per flow step: the approver's name with "--" when spjg is 0,
	 * otherwise the confirmed label. A creator row with empty status then goes in at index 0. cjr
	 * is overwritten on every step, so the last step's creator is used. For example, steps A(0)
	 * and B(1) with creator C give the rows C "", A "--", B confirmed.
	 */
	private void initWithTzCy() {
		if (msg != null && msg.getInst() != null) {
			List<OAProcessInstFlow> listProcess = msg.getInst().getFlowList();
			TZAdapter adapter = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			String cjr = "";
			// A null flow list leaves the view without an adapter; an empty list still yields one
			// creator row whose name is "".
			if (listProcess != null) {
				for (OAProcessInstFlow p : listProcess) {
					Map<String, Object> map = new HashMap<String, Object>();
					String spr = p.getSpr();
					cjr = p.getCjr();
					String flag = "";
					if (p.getSpjg() == 0) {
						flag = "--";
					} else {
						flag = "已确认";
					}
					map.put("spjg", flag);
					map.put("spr", spr);
					listMap.add(map);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("spjg", "");
				map.put("spr", cjr);
				listMap.add(0, map);

				adapter = new TZAdapter(listMap, getBaseContext());
				lvCy.setAdapter(adapter);
			}
		}
	}

	@Override
	public boolean onMessageReceive(com.dortavo.jsxx.imc.android.IMMsg msg) {
		// Only presence messages are handled; the sender address is mapped to an app user id
		// first.
		if (msg.isPresenceMessage()) {
			String userid = com.dortavo.jsxx.imc.android.IMMsg.getAppUserid(msg.getFrom());
			if (userid != null) {
				// The list is refreshed and true returned only when setFriendOnline returns true;
				// otherwise the method returns false.
				if (IMFriendCache.cache.setFriendOnline(userid, msg.isPresenceOnline())) {
					if (this.mingdanAdapter != null) {
						this.mingdanAdapter.notifyDataSetChanged();
					}
					return true;
				}
			}
		}
		return false;
	}
}
