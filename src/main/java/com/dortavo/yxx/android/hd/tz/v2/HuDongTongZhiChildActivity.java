/*
 * Shows one group's push notifications in a pull-to-refresh list, backed by a local msg table that
 * is filled from the IM server. initData reads the newest 20 local rows for the group, marks them
 * status 7, and records the newest and oldest push times in pushTime and oldPushTime.
 * getServiceData fetches messages newer or older than such a time from the server and writes them
 * into the table, then reloads through initData one second later when asked to or when the list is
 * empty. Pulling down calls refresh, which fetches everything newer than the stored maximum, and
 * pulling up calls loadMore, which pages older rows from the table and turns to the server when
 * none remain. Tapping a row opens the action the IM provider builds for it and reports unread
 * ones as read, and the opened screen's result can update or remove the row. The loadMore and
 * server-fetch tasks take a lock on the class object around their database work because they share
 * one helper.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.controls.basetop.BaseTopActivity;
import com.android.controls.dialog.LoadingTextDialog;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动通知页面
 */
public class HuDongTongZhiChildActivity extends BaseTopActivity {

	/**
	 * The list the adapter shows, newest first; initData replaces it with a new list on each
	 * reload, while loadMore refills it in place.
	 */
	private List<YXXPushMessage> pmList;

	private PullToRefreshListView mListView;// 互动通知帐号列表

	private HuDongTongZhiChildAdapter childAdapter;// 谈话,通知pmList适配器

	/**
	 * Comes from the launch bundle; getTy() is the message type that every local query and server
	 * request filters on, and its flags pick the title.
	 */
	private GroupBean groupBean;
	private int allNums;
	/**
	 * Delete-mode selection keyed by adapter index; item taps flip entries, and the same map is
	 * handed to each new adapter.
	 */
	private Map<Integer, Boolean> checkMap;
	/**
	 * appid holds the app URL from the param provider and, with userId, scopes every row read from
	 * or written to the msg table.
	 */
	private String appid, userId;

	private TongZhiDBHelper helper;

	private long pushTime;// 上拉刷新 需要查询的最大

	private long oldPushTime;// 上拉刷新 需要查询的最小
	/**
	 * Row offset for the limit clause of the local queries; refresh resets it to 0.
	 */
	private int sqlPage;

	private boolean canLoadMore = true;
	private LoadingTextDialog mProgressDialog;

	/**
	 * While true, a pull-down does not start refresh.
	 */
	private boolean isGettingServiceData = false;// 是否正在连接网络获取数据；

	private boolean isShowDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_main_tz);
		// initView must run first because initData sets the adapter on mListView, and initData
		// must precede initViewData, whose server requests use the pushTime and oldPushTime it
		// computes.
		initView();
		// The loading dialog stays up until the first server fetch succeeds or the activity is
		// destroyed.
		initDialog();
		initData();
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.cancelDialog();
		}
		super.onDestroy();
	}

	private void initDialog() {
		mProgressDialog = new LoadingTextDialog(this);
		mProgressDialog.showDialog();
	}

	private void initData() {
		Bundle bundle;
		// Some launches pass the arguments inside a nested launchBundle extra, others as plain
		// extras; both are read the same way.
		if (this.getIntent().hasExtra("launchBundle")) {
			bundle = this.getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = this.getIntent().getExtras();
		}
		groupBean = (GroupBean) bundle.getSerializable("groupbean");
		allNums = bundle.getInt("allNums");
		checkMap = new HashMap<Integer, Boolean>();

		appid = ParamProviderFactory.getParamProvider().getAppURL();
		userId = LoginUser.getUserid();
		helper = new TongZhiDBHelper(HuDongTongZhiChildActivity.this);
		pmList = new ArrayList<YXXPushMessage>();

		// The limit clause takes sqlPage as offset and 20 as count, so with sqlPage 0 the 20
		// newest local rows of this type load.
		String sql = "select * from msg where userId='" + userId
				+ "' and appid='" + appid + "' and msgtype="
				+ groupBean.getTy() + " order by pushtime desc limit "
				+ sqlPage + ",20";// 按推送时间降序，只显示前20条数据；
		Cursor c = helper.rawQuery(sql);
		try {
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("id"));
				String msgcenter = c.getString(c
						.getColumnIndex("msgcenter"));
				long pushTime = c.getLong(c
						.getColumnIndex("pushtime"));
				Timestamp timestamp = new Timestamp(pushTime);
				short status = c.getShort(c.getColumnIndex("status"));
				short operstatus = c.getShort(c
						.getColumnIndex("oper_status"));
				YXXPushMessage pm = new YXXPushMessage();
				pm.setId(id);
				pm.setBody(msgcenter);
				pm.setPushTime(timestamp);
				pm.setStatus(status);
				pm.setOpertatus(operstatus);
				pmList.add(pm);
				try {
					// Each row shown is written back with status 7 and its own push time; a
					// failure is printed and the row still shows.
					helper.updateMsg(id, "7",
							pushTime + "", groupBean.getTy());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			c.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		helper.close();
		// paixu sorts newest first, matching the query order, so index 0 holds the newest and the
		// last index the oldest.
		paixu(pmList);

		// Example: rows pushed at 500, 400 and 300 give pushTime 500 and oldPushTime 300. On an
		// empty list pushTime becomes 0, which makes getServiceData ask for just 20, while
		// oldPushTime keeps its earlier value.
		if (pmList != null && !pmList.isEmpty()) {
			pushTime = pmList.get(0).getPushTime().getTime();
			oldPushTime = pmList.get(pmList.size() - 1).getPushTime()
					.getTime();
		} else {
			pushTime = 0;
		}

		// 初始化列表信息
		childAdapter = new HuDongTongZhiChildAdapter(this, pmList, isShowDel,
				checkMap);
		// A new adapter is built on every call because pmList is a new list each time.
		mListView.setAdapter(childAdapter);
	}

	/**
	 * Pages 20 local rows older than oldPushTime onto a copy of the shown list; if none are stored
	 * it asks the server for 20 older ones, which land in the table but show only on a later
	 * pull-up, since needInitData is false and the list then reloads only when empty.
	 */
	private void loadMore() {
		// 先查数据库是否有剩下的消息数据
		new ProgressExecutor<Void>(null) {

			// Taken when the task is built, so doResult can tell whether the query added rows.
			private int oldListSize = HuDongTongZhiChildActivity.this.pmList.size();// 没刷新前的列表数目
			// the shown list is changed on the UI thread only (doResult); this copy takes the rows
			private List<YXXPushMessage> pmList = new ArrayList<YXXPushMessage>(HuDongTongZhiChildActivity.this.pmList);

			@Override
			public Void execute() throws Exception {
				// pushtime < oldPushTime makes the query continue below the oldest shown row; with
				// oldPushTime 300 only rows pushed before 300 come back.
				String sql = "select * from msg where userId='" + userId
						+ "' and appid='" + appid + "' and msgtype="
						+ groupBean.getTy()
						+ " and pushtime < " + oldPushTime
						+ " order by pushtime desc limit "
						+ sqlPage + ",20";// 推送时间逆序

				// Shares the class lock with the storing step in getServiceData, so this query and
				// the server rows being written do not use the shared helper at the same time.
				synchronized (HuDongTongZhiChildActivity.class) {
				Cursor c = helper.rawQuery(sql);
				if (c.getCount() > 0) {
					try {
						while (c.moveToNext()) {
							String id = c.getString(c
									.getColumnIndex("id"));
							String msgcenter = c.getString(c
									.getColumnIndex("msgcenter"));
							long pushTime = c.getLong(c
									.getColumnIndex("pushtime"));
							Timestamp timestamp = new Timestamp(pushTime);
							short status = c.getShort(c
									.getColumnIndex("status"));
							short operstatus = c.getShort(c
									.getColumnIndex("oper_status"));
							YXXPushMessage pm = new YXXPushMessage();
							pm.setId(id);
							pm.setBody(msgcenter);
							pm.setPushTime(timestamp);
							pm.setStatus(status);
							pm.setOpertatus(operstatus);
							pmList.add(pm);
							try {
								helper.updateMsg(id, "7", pushTime
										+ "", groupBean.getTy());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						c.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					helper.close();
					paixu(pmList);

					if (pmList != null && !pmList.isEmpty()) {
						Timestamp t = pmList.get(0).getPushTime();
						// These assign the activity fields, since the loop's local pushTime is out
						// of scope here. After appending, the last element is the new oldest, so
						// the next pull-up continues below it.
						pushTime = t.getTime();
						oldPushTime = pmList.get(pmList.size() - 1)
								.getPushTime().getTime();
					} else {
						pushTime = 0;
					}
				} else {// 本地没有扩充信息查询服务器数据,前提是必须够20条数据才能调后面的这个，否则网上都没有信息；
					c.close();
					// Asks the server for the 20 messages pushed before oldPushTime;
					// getServiceData stores them in the table.
					getServiceData(false, oldPushTime, 20, false);
				}
				}
				return null;
			}

			@Override
			public void doException(Exception e) {
				// Ends the pull indicator on failure too, so the list does not stay in refreshing
				// state.
				mListView.onRefreshComplete();
				super.doException(e);
			}

			@Override
			public void doResult(Void v) {
				// Only a grown copy replaces the shown list; an unchanged size leaves it as it is.
				if (oldListSize < pmList.size()) {
					HuDongTongZhiChildActivity.this.pmList.clear();
					HuDongTongZhiChildActivity.this.pmList.addAll(pmList);
					childAdapter.notifyDataSetChanged();
					canLoadMore = true;
				}
				mListView.onRefreshComplete();
			}
		}.start();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_main_tz);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);// 上下拉加载

		// btnOk belongs to the base top bar; this screen hides it.
		btnOk.setVisibility(View.GONE);
	}

	private void initViewData() {
		String title = "通知";
		// The first matching group flag picks a title from the adapter's titles array, and if none
		// matches the default stays. Fuxi shares index 7 with Tishen, and Shijuan shares index 8
		// with Weike.
		if (groupBean.isNotice()) {
			title = HuDongTongZhiChildAdapter.titles[3];
		} else if (groupBean.isSys()) {
			title = HuDongTongZhiChildAdapter.titles[0];
		} else if (groupBean.isGg()) {
			title = HuDongTongZhiChildAdapter.titles[1];
		} else if (groupBean.isNews()) {
			title = HuDongTongZhiChildAdapter.titles[2];
		} else if (groupBean.isCj()) {
			title = HuDongTongZhiChildAdapter.titles[5];
		} else if (groupBean.isZy()) {
			title = HuDongTongZhiChildAdapter.titles[4];
		} else if (groupBean.isDajx()) {
			title = HuDongTongZhiChildAdapter.titles[6];
		} else if (groupBean.isTishen()) {
			title = HuDongTongZhiChildAdapter.titles[7];
		} else if (groupBean.isFuxi()) {
			title = HuDongTongZhiChildAdapter.titles[7];
		} else if (groupBean.isWeike()) {
			title = HuDongTongZhiChildAdapter.titles[8];
		} else if (groupBean.isShijuan()) {
			title = HuDongTongZhiChildAdapter.titles[8];
		} else if (groupBean.isJpbg()) {
			title = HuDongTongZhiChildAdapter.titles[9];
		}else if (groupBean.isQjsp()) {
			title = HuDongTongZhiChildAdapter.titles[10];
		}else if (groupBean.isOA()) {
			title = HuDongTongZhiChildAdapter.titles[14];
		}
		tvTitle.setText(title + "");

		// 获得上下拉数据
		getServiceData(true, pushTime, Integer.MAX_VALUE, false);
		// This second fetch asks for 20 messages older than oldPushTime and, with needInitData
		// true, reloads the list from the table after storing them; the fetch before it asks for
		// every message newer than pushTime.
		getServiceData(false, oldPushTime, 20, true);
	}

	/**
	 * 从服务器获取某一种类型的推送消息并存入本地数据库
	 * 
	 * @param isUp
	 *            true表示获取更新的消息，false表示获取更早的消息
	 * @param pushTime
	 *            请求的时间，为0时只请求20条
	 * @param limit
	 *            请求的条数
	 * @param needInitData
	 *            完成后是否重新从本地数据库加载列表
	 */
	private void getServiceData(final boolean isUp, final long pushTime,
			final int limit, final boolean needInitData) {
		new ProgressExecutor<PagingResultSetData>(null, R.drawable.progress_bar_loading) {

			@Override
			public PagingResultSetData execute() throws Exception {
				// Cleared again in doResult and doException; the pull-down listener reads it to
				// skip refresh meanwhile.
				isGettingServiceData = true;
				IMCService service = IMManager.imAppProvider.createIMCService();
				PagingResultSetData data;
				// A zero time caps the count at 20 whatever limit was passed, so refresh with
				// pushTime 0 requests 20 rather than Integer.MAX_VALUE.
				if (pushTime == 0) {
					data = service
							.queryPushHistoryByTy(IMManager.getImUrl(), isUp,
									pushTime, groupBean.getTy(), 20);
				} else {
					data = service
							.queryPushHistoryByTy(IMManager.getImUrl(), isUp,
									pushTime, groupBean.getTy(), limit);
				}
				// the fetches started together share the helper, whose insert closes the database
				synchronized (HuDongTongZhiChildActivity.class) {
					initDataToLocal(data);
				}
				return data;

			}

			@Override
			public void doException(Exception e) {
				isGettingServiceData = false;
				DialogUtils.showShortToast(HuDongTongZhiChildActivity.this,
						e.getMessage());
				mListView.onRefreshComplete();
			}

			@Override
			public void doResult(PagingResultSetData t) {
				mListView.onRefreshComplete();
				isGettingServiceData = false;
				// The first fetch to succeed dismisses the dialog opened in onCreate.
				if (mProgressDialog != null)
					mProgressDialog.cancelDialog();
				// 以下这个条件相当于判断是否是第一次从服务器上加载数据
				if (needInitData || pmList == null || pmList.size() == 0) { // 如果是加载上下拉服务器数据
					serviceFinishHandler.sendEmptyMessageDelayed(1, 1000); // 延时获取本地刚存入的数据
				}
			}

			// Copies each server row into the msg table under this user, app and type with status
			// 7; a null push time is stored as 0.
			private void initDataToLocal(PagingResultSetData t) {
				try {
					BaseRowSet brs = t.getData().toBaseRowSet();
					List<YXXPushMessage> datas = new ArrayList<YXXPushMessage>();
					while (brs.next()) {
						YXXPushMessage pm = rowToPushMsg(brs);
						datas.add(pm);
						ContentValues values = new ContentValues();
						values.put("id", pm.getId());
						if (pm.getPushTime() == null) {
							values.put("pushtime", 0);
						} else {
							values.put("pushtime", pm.getPushTime()
									.getTime());
						}
						values.put("msgcenter", pm.getBody());
						values.put("userId", userId);
						values.put("appid", appid);
						values.put("msgtype", groupBean.getTy());
						values.put("status", "7");
						values.put("oper_status", pm.getOpertatus());

						try {
							// When isEmptyMsg returns false the row is inserted; otherwise the
							// stored row is updated with status 7 and the new push time.
							if (!helper.isEmptyMsg(pm.getId())) {
								helper.insert(values, "msg");
							} else {
								helper.updateMsg(pm.getId(), "7",
										values.get("pushtime") + "",
										groupBean.getTy());
							}
						} catch (Throwable e) {
							// Any insert failure falls back to an update of the same id, so an
							// existing row still gets status 7 and the new time.
							try {
								helper.updateMsg(pm.getId(), "7",
										values.get("pushtime") + "",
										groupBean.getTy());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							datas.remove(pm);
						}

					}
					helper.close();
				} catch (DataAccessException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up shows the footer and pages older rows, and a pull-down shows the
				// header and refreshes. While a server fetch runs, a pull-down does nothing here,
				// and the running fetch's doResult or doException ends the indicator.
				if (refreshView.isShownFooter()) {
					loadMore();
				} else if (refreshView.isShownHeader()) {
					if (!isGettingServiceData)
						refresh();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isShowDel) {
					// Positions here start one above adapter indexes: tapping the first row gives
					// position 1 and index 0.
					int pos = position - 1;
					final YXXPushMessage pm = childAdapter.getPmag().get(pos);
					if (!pm.isLjcj()) {
						// The provider returns a map holding a bundle and a possibly null intent
						// for this message.
						Map<String, Object> map = IMManager.imAppProvider
								.getPushAction(HuDongTongZhiChildActivity.this,
										pm);
						Bundle b = (Bundle) map.get("bundle");
						b.putInt("position", pos);
						Intent intent = (Intent) map.get("intent");
						if (intent != null) {
							b.putSerializable("data", ((IMApplication) getApplication()).getKmzf());
							b.putBoolean("fromTz", true);
							b.putSerializable("pm", (Serializable) pmList.get(pos));
							// Request code 0 routes the result to onActivityResult, and position
							// tells it which row to update or drop.
							intent.putExtra("launchBundle", b);
							HuDongTongZhiChildActivity.this
									.startActivityForResult(intent, 0);
						}
						// Unread messages are reported to the server, then marked 7 in memory and
						// in the table; the adapter is rebuilt afterwards to show the new state.
						if (!pm.isRead()) {
							// 设置为已读
							new ProgressExecutor<Void>(null,
									R.drawable.progress_bar_loading) {

								@Override
								public Void execute() throws Exception {
									IMManager.imAppProvider
											.createIMCService().readPushMsg(
													pm.getId());
									pm.setStatus((short) 7);
									// 设置本地状态已经读
									helper.modifyMsgStatus(7, pm.getId());
									return null;
								}

								@Override
								public void doException(Exception e) {
									DialogUtils
											.showShortToast(
													HuDongTongZhiChildActivity.this,
													e.getMessage());
								}

								@Override
								public void doResult(Void t) {
									childAdapter = new HuDongTongZhiChildAdapter(
											HuDongTongZhiChildActivity.this,
											pmList, isShowDel, checkMap);
									mListView.setAdapter(childAdapter);
								}
							}.start();
						}

						// OA messages with no provider intent open HtmlOAActivity with the message
						// URL and the logged-in user's token and id; any failure is printed and
						// nothing opens.
						if(pm.isOA() && intent == null){
							try {
								String webUrl = pm.getUrl();
								Log.e("webUrl","oa url:"+webUrl);
								Intent intentOA = new Intent();
								intentOA.setClass(HuDongTongZhiChildActivity.this,HtmlOAActivity.class);
								intentOA.putExtra("url", webUrl);
								String token = LoginUser.user.getUser().getToken();
								intentOA.putExtra("token", token);
								intentOA.putExtra("title","OA审批");
								intentOA.putExtra("userId", LoginUser.user.getUserid());
								startActivity(intentOA);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				} else {// 当正在删除的时候
					// Delete mode flips the tapped row's check state, keyed by the same index as
					// above, and rebuilds the adapter with the updated map.
					boolean c = checkMap.get(position - 1);
					checkMap.put(position - 1, !c);
					childAdapter = new HuDongTongZhiChildAdapter(
							HuDongTongZhiChildActivity.this, pmList,
							isShowDel, checkMap);
					mListView.setAdapter(childAdapter);
				}
			}
		});
	}

	/**
	 * Takes the newest stored push time for this user, app and type, leaving out rows whose
	 * pushtime is 1, fetches every newer message and then reloads the list. If the query fails,
	 * pushTime becomes 0, which makes the fetch ask for 20.
	 */
	private void refresh() {
		try {
			String sql = "select max(pushtime) as pushtime from msg where userId='"
					+ userId + "' and appid='" + appid
					+ "' and pushtime != 1 and msgtype=" + groupBean.getTy();
			Cursor c = helper.rawQuery(sql, null);
			if (c.getCount() == 0) {
				pushTime = 0;
			} else {
				c.moveToPosition(0);
				pushTime = c.getLong(c.getColumnIndex("pushtime"));
			}
			c.close();
		} catch (Throwable e) {
			pushTime = 0;
			e.printStackTrace();
		}
		// Resets local paging so the reload starts again from the newest row.
		sqlPage = 0;
		getServiceData(true, pushTime, Integer.MAX_VALUE, true);
	}

	/**
	 * 数据库加载完成，初始化页面
	 */
	private Handler serviceFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created without a looper while the activity is built, so this runs on
			// the main thread; the message content is ignored and each message reloads the whole
			// list.
			initData();
		}
	};

	/**
	 * 按照消息的推送时间逆序排列
	 * 
	 * @param pmList
	 */
	public static void paixu(List<YXXPushMessage> pmList) {
		// A null list is left alone. The comparator puts later push times first, so 500, 300, 400
		// become 500, 400, 300, and it logs both sides of each comparison.
		if (null != pmList) {
			Collections.sort(pmList, new Comparator<YXXPushMessage>() {
				@Override
				public int compare(YXXPushMessage lhs, YXXPushMessage rhs) {
					Log.e("rhs", "rhs:" + rhs);
					Log.e("rhs.getPushTime()", "rhs.getPushTime():"
							+ rhs.getPushTime());
					Log.e("lhs", "lhs:" + lhs);
					Log.e("lhs.getPushTime()", "lhs.getPushTime():"
							+ lhs.getPushTime());
					// A null push time is replaced on the message itself, so the change outlasts
					// the sort. Date.setYear adds 1900 to its argument, so the replacement falls
					// in year 3800 and such messages sort ahead of ordinary dated ones.
					if (rhs.getPushTime() == null) {
						Date date = new Date(0);
						date.setYear(1900);
						rhs.setPushTime(new Timestamp(date.getTime()));
					}
					if (lhs.getPushTime() == null) {
						Date date = new Date(0);
						date.setYear(1900);
						lhs.setPushTime(new Timestamp(date.getTime()));
					}
					return rhs.getPushTime().compareTo(lhs.getPushTime());
				}

			});
		}
	}


	/**
	 * Maps one server row to a message: content becomes the body and receive_time the Sj time.
	 * Each of the three times is set only when positive, so 0 or less leaves it null, which
	 * initDataToLocal stores as push time 0.
	 */
	public static YXXPushMessage rowToPushMsg(BaseRowSet brs) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		pm.setOpertatus(brs.getShort("oper_status"));
		long l = brs.getLong("read_time");
		if (l > 0)
			pm.setReadTime(new Timestamp(l));
		long sj = brs.getLong("receive_time");
		if (sj > 0)
			pm.setSj(new Timestamp(sj));
		long push_time = brs.getLong("push_time");
		if (push_time > 0)
			pm.setPushTime(new Timestamp(push_time));
		return pm;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 carries the row position and a new operation status; the status is set in
		// memory and a refresh follows.
		if (requestCode == 0 && resultCode == 10) {
			int pos = data.getExtras().getInt("position");
			short operstatus = data.getExtras().getShort("operstatus");
			pmList.get(pos).setOpertatus(operstatus);
			refresh();
		} else if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			// The opened notice was deleted locally (its content is gone): drop it from the list.
			String removePmId = data.getStringExtra("removePmId");
			// Walking backwards keeps indexes valid while removing, and every entry with that id
			// goes, duplicates included.
			for (int i = pmList.size() - 1; i >= 0; i--) {
				if (pmList.get(i).getId().equals(removePmId)) {
					pmList.remove(i);
				}
			}
			childAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
