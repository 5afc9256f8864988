/*
 * Lets the user pick one member of a group chat to mention and hands that choice back to the
 * calling screen. onCreate reads the group id from the launching intent, binds the list view,
 * starts loading the members and attaches the tap handler. The loaded members are shown after an
 * extra "All" row through the inner adapter. A tap puts the chosen member's id, an "@name " label
 * and the ordered list of names into the result and closes the screen.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.at;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.cache.IMFriendCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天-选中群组成员，弹框展示
 * 
 */
public class AtQunMemberActivity extends Activity {
	
	/**
	 * Keys of the result extras filled in onItemClick; KEY_SELECTED has the same string that
	 * onCreate reads for the preselected ids.
	 */
	public static final String KEY_MAP = "map";
	public static final String KEY_NAME = "name";
	public static final String KEY_CID = "cid";
	public static final String KEY_SELECTED = "selected";

	/**
	 * Raw value of the "selected" extra, null when the caller did not supply it.
	 */
	private String mIniSelectedCids;
	private ListView mListView;
	private AtQunMemberAdapter mAdapter;
	/**
	 * Display names in list order, rebuilt in doResult: a service result [A, B] gives ["All", "A",
	 * "B"], so after a load index 0 is the extra row. Null members are skipped, which shifts later
	 * names against the list positions.
	 */
	private ArrayList<String> mQunMemberMap = new ArrayList<String>();
	/**
	 * Group id from the "qid" extra, used by the loader.
	 */
	private String qid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_at_qun_member);
		Intent intent = getIntent();
		// 已选中人的ID
		mIniSelectedCids = intent.getStringExtra("selected");
		qid = intent.getStringExtra("qid");
		// initView must run first because initData and initListener both use mListView.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_qun_member);
	}

	private void initData() {
		ProgressExecutor<List<IM_Qun_Member>> listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(null,
				R.drawable.progress_bar_loading) {

			@Override
			public List<IM_Qun_Member> execute() throws Exception {
				// Fetches the members of group qid through the IM group service.
				return IMManager.imAppProvider.createIMCQunService().listQunMember(qid);
			}

			@Override
			public void doResult(List<IM_Qun_Member> members) {
				// Extra first row with only its name set to "All".
				IM_Qun_Member member = new IM_Qun_Member();
				member.setXm("All");
				List<IM_Qun_Member> mMemers = new ArrayList<IM_Qun_Member>();
				mMemers.add(member);
				if (members != null) {
					mMemers.addAll(members);
				}
				// A null result keeps the earlier name list and adapter and only shows a toast; an
				// empty result still shows the single "All" row.
				if (members != null) {
					mQunMemberMap.clear();
					for (IM_Qun_Member m : mMemers) {
						if (m != null) {
							mQunMemberMap.add(m.getXm());
						}
					}
					// The adapter gets mMemers, so list positions match it with "All" at position
					// 0.
					mAdapter = new AtQunMemberAdapter(mMemers,
							AtQunMemberActivity.this);
					mListView.setAdapter(mAdapter);
				} else {
					DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
				}
			}

		};
		listQunMember.start();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so position 0 returns the
				// "All" row.
				IM_Qun_Member person = (IM_Qun_Member) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// Both extras end with a space; a member named Li gives the name "@Li ".
				intent.putExtra(KEY_CID, person.getUserid() + " ");
				intent.putExtra(KEY_NAME, "@" + person.getXm() + " ");
				// 关注群成员的顺序
				intent.putStringArrayListExtra(KEY_MAP, mQunMemberMap);
				setResult(RESULT_OK, intent);
				finish();
			}

		});

	}


	/**
	 * Row adapter over the member list that reuses rows through ViewHolder tags; a null list is
	 * replaced by an empty one, so getCount returns 0.
	 */
	class AtQunMemberAdapter extends BaseAdapter {
		private List<IM_Qun_Member> members;
		private LayoutInflater inflater;
		private Context mContext;

		public AtQunMemberAdapter(List<IM_Qun_Member> members, Context context) {
			if (members != null) {
				this.members = members;
			} else {
				this.members = new ArrayList<IM_Qun_Member>();
			}
			this.inflater = LayoutInflater.from(context);
			this.mContext = context;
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
			// The id is the row position, not a user id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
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
			
			// The row layout also holds a role label and a checkbox, which are hidden here because
			// this screen only picks one name.
			holder.tvSf.setVisibility(View.GONE);
			holder.cbCheck.setVisibility(View.GONE);

			IM_Qun_Member member = (IM_Qun_Member) members.get(position);
			
			if (member != null) {
				holder.tvName.setText(member.getXm().toString());
			} else {
				holder.tvName.setText("无法获取用户姓名");
			}
			// The status label is set GONE on every bind, but its text and color still follow the
			// friend cache: green [在线] when the user is cached and online, gray [离线] otherwise,
			// including users not in the cache.
			IM_Friend friend = IMFriendCache.cache.getFriend(member.getUserid());
			holder.tvZx.setVisibility(View.GONE);
			if (friend != null && friend.isOnline()) {
				holder.tvZx.setText("[在线]");
				holder.tvZx.setTextColor(mContext.getResources().getColor(R.color.green_lianxiren_zaixian));
			} else {
				holder.tvZx.setText("[离线]");
				holder.tvZx.setTextColor(Color.GRAY);
			}
			
			return convertView;
		}

		class ViewHolder {
			private TextView tvSf;
			private TextView tvName;
			private TextView tvZx;
			private CheckBox cbCheck;
		}
	}


}
