/*
 * Lets the user choose members of a group and remove them from it. The group comes in the "qun"
 * intent extra, and its members load through a ProgressExecutor. Every member except the logged-in
 * user is wrapped in a ListViewSelected flag and shown by TrAdapter. Taps in the full list or in
 * the filtered search list toggle those shared flags. The confirm button sends a kick for each
 * flagged member, refreshes the group cache and returns the group with result code 0.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.LoginUser;
import eb.pub.ChineseWord;

import java.util.ArrayList;
import java.util.List;

public class TiRenChuQunActivity extends BaseTopActivity {
	private ListView lvCy;
	private TrAdapter trAdapter;
	private ListView lvSearch;
	private EditText etSearch;
	private Button btnClear;
	private IM_Qun qun;

	/**
	 * Selection state for the loaded members. The main adapter, the kick loop and search() all
	 * read it, and search results hold these same objects.
	 */
	private List<ListViewSelected> tiRenStatus;
	/**
	 * Overwritten with each kicked member's name, so after the loop it holds the name of the last
	 * one kicked.
	 */
	private String outName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_qun_chengyuan_list);
		// initView must run before initListener because the listeners attach to the views it looks
		// up.
		initView();
		initData();
		initListener();

	}

	private void initView() {
		lvCy = (ListView) findViewById(R.id.lv_hudong_qun_chengyuan_cy);
		lvSearch = (ListView) findViewById(R.id.lv_hudong_qun_chengyuan_search);
		etSearch = (EditText) findViewById(R.id.et_hudong_qun_chengyuan_search);
		btnClear = (Button) findViewById(R.id.btn_hudong_qun_chengyuan_search_clear);
		// btnOk comes from BaseTopActivity, and initData relabels it as the kick action.
		btnOk.setVisibility(View.VISIBLE);
	}

	private void initData() {
		tiRenStatus = new ArrayList<ListViewSelected>();
		// When the group is null, no load starts and only a toast is shown.
		qun = (IM_Qun) getIntent().getExtras().get("qun");
		if (qun != null) {
			tvTitle.setText(qun.getMc());
			btnOk.setText("踢出");
			ProgressExecutor<List<IM_Qun_Member>> listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(this,
					R.drawable.progress_bar_loading) {
				@Override
				public List<IM_Qun_Member> execute() throws Exception {
					// execute makes the remote call, and doResult receives whatever it returns.
					return IMManager.imAppProvider.createIMCQunService().listQunMember(qun.getQid());
				}

				@Override
				public void doResult(List<IM_Qun_Member> items) {
					if (items != null) {
						for (int i = 0; i < items.size(); i++) {
							// Members whose userid equals the logged-in user's are left out, so
							// the user cannot select themselves.
							if (!items.get(i).getUserid().equals(LoginUser.getUserid())) {// 自身不能踢出群
								ListViewSelected status = new ListViewSelected();
								status.setMember(items.get(i));
								status.setSelected(false);
								tiRenStatus.add(status);
							}
						}

						// The adapter is created only after the list is filled, so lvCy has no
						// adapter until the load returns.
						trAdapter = new TrAdapter(tiRenStatus, TiRenChuQunActivity.this);
						lvCy.setAdapter(trAdapter);
					} else {
						DialogUtils.showShortToast(TiRenChuQunActivity.this.getBaseContext(), "无法获取讨论组成员");
					}
				}
			};
			listQunMember.start();
		} else {
			DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
		}
	}

	private void initListener() {
		lvCy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes tiRenStatus directly because lvCy's adapter wraps that same
				// list.
				if (tiRenStatus.get(position).isSelected()) {
					tiRenStatus.get(position).setSelected(false);
				} else {
					tiRenStatus.get(position).setSelected(true);
				}
				trAdapter.notifyDataSetChanged();
			}

		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressExecutor<Void> TiRenChuQun = new ProgressExecutor<Void>(TiRenChuQunActivity.this,
						R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						// One kick call goes out per selected entry, in list order. For example,
						// with 3 of 5 flagged, three calls run, each using the member's own qid
						// and userid.
						for (int i = 0; i < tiRenStatus.size(); i++) {
							if (tiRenStatus.get(i).isSelected()) {
								outName = tiRenStatus.get(i).getMember().getXm();
								IMManager.imAppProvider.createIMCQunService().kick(tiRenStatus.get(i).getMember().getQid(),
										tiRenStatus.get(i).getMember().getUserid());
							}
						}

						return null;
					}

					@Override
					public void doResult(Void result) {
						// This runs after all kicks. It refreshes the cached group list, then
						// returns the group with code 0, the same result the back button gives.
						IMQunAndDiscusCache.cache.refresh();// 群列表信息刷新
						Intent i = new Intent();
						i.putExtra("data", qun);
						TiRenChuQunActivity.this.setResult(0, i);
						TiRenChuQunActivity.this.finish();
					}
				};
				TiRenChuQun.start();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns the same payload as a finished kick, without kicking anyone.
				Intent i = new Intent();
				i.putExtra("data", qun);
				TiRenChuQunActivity.this.setResult(0, i);
				TiRenChuQunActivity.this.finish();
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			CharSequence currentText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				currentText = s;
			}

			@Override
			public void afterTextChanged(Editable ss) {
				// Non-empty text swaps the main list for a fresh search list. Empty text hides the
				// search list and restores the main one.
				if (currentText.length() > 0) {
					// The results reference the same ListViewSelected objects as tiRenStatus, so
					// toggling here also changes the main selection.
					final List<ListViewSelected> searchTiRen = search(currentText.toString());
					btnClear.setVisibility(View.VISIBLE);
					lvCy.setVisibility(View.GONE);
					lvSearch.setVisibility(View.VISIBLE);
					final TrAdapter trAdapters = new TrAdapter(searchTiRen, TiRenChuQunActivity.this);
					lvSearch.setAdapter(trAdapters);
					lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// After the tapped entry is toggled, every main-list entry with the
							// same userid is set to the same state.
							String searchUserid = searchTiRen.get(position).getMember().getUserid();// 同步主列表中相同userid的成员
							if (searchTiRen.get(position).isSelected()) {
								searchTiRen.get(position).setSelected(false);
								for (int i = 0; i < tiRenStatus.size(); i++) {
									if (tiRenStatus.get(i).getMember().getUserid().equals(searchUserid)) {
										tiRenStatus.get(i).setSelected(false);
									}
								}
							} else {
								searchTiRen.get(position).setSelected(true);
								for (int i = 0; i < tiRenStatus.size(); i++) {
									if (tiRenStatus.get(i).getMember().getUserid().equals(searchUserid)) {
										tiRenStatus.get(i).setSelected(true);
									}
								}
							}
							trAdapters.notifyDataSetChanged();
						}

					});
				} else {
					btnClear.setVisibility(View.GONE);
					lvSearch.setVisibility(View.GONE);
					lvCy.setVisibility(View.VISIBLE);
					// A new adapter over tiRenStatus makes the main list show toggles made while
					// searching.
					trAdapter = new TrAdapter(tiRenStatus, TiRenChuQunActivity.this);
					lvCy.setAdapter(trAdapter);
				}
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher's empty branch. The lines that follow
				// apply the same restore directly.
				etSearch.setText("");
				btnClear.setVisibility(View.GONE);
				lvSearch.setVisibility(View.GONE);
				lvCy.setVisibility(View.VISIBLE);
				trAdapter = new TrAdapter(tiRenStatus, TiRenChuQunActivity.this);
				lvCy.setAdapter(trAdapter);
			}
		});

	}

	@SuppressLint("DefaultLocale")
	public List<ListViewSelected> search(String key) {
		List<ListViewSelected> vResult = new ArrayList<ListViewSelected>();
		if (key == null || "".equals(key)) {
			return vResult;
		}
		key = key.toLowerCase();// 关键字转为小写
		List<ListViewSelected> allMember = tiRenStatus;
		for (int i = 0; i < allMember.size(); i++) {
			ListViewSelected select = allMember.get(i);
			if (select.getMember().getUserid().indexOf(key) >= 0) {
				vResult.add(select);
				continue;
			}
			if (select.getMember().getXm().indexOf(key) >= 0) {
				vResult.add(select);
				continue;
			}
			if (ChineseWord.getFirstPinYin(select.getMember().getXm()).indexOf(key) >= 0) {
				vResult.add(select);
			}
		}
		return vResult;

	}

	// =================================================================
	// Adapter
	// =================================================================

	class TrAdapter extends BaseAdapter {
		/**
		 * Holds the passed list itself, so changes made to it appear after notifyDataSetChanged.
		 */
		private List<ListViewSelected> TiRenStatus;
		private LayoutInflater inflater;

		public TrAdapter(List<ListViewSelected> TiRenStatus, Context context) {
			this.TiRenStatus = TiRenStatus;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return TiRenStatus.size();
		}

		@Override
		public Object getItem(int position) {
			return TiRenStatus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListViewSelected status = TiRenStatus.get(position);
			holder.tvId.setText("(" + status.getMember().getUserid().toString() + ")");
			holder.tvName.setText(status.getMember().getXm().toString());
			// The checkbox is set on every bind because a recycled row keeps the checked state of
			// the item it last showed.
			if (status.isSelected()) {
				holder.cbCheck.setChecked(true);
			} else {
				holder.cbCheck.setChecked(false);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvName;
			private CheckBox cbCheck;
		}
	}

}
