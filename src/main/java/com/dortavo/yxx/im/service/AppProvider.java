/*
 * Supplies this app's IM service clients and turns incoming push messages into actions.
 * getPushSysAction handles system messages that ask for consent, such as group invites, join
 * requests and friend requests: it sends the acceptance through a ProgressExecutor and shows a
 * toast. getPushAction picks a target Activity and fills a Bundle for it. Both methods copy the
 * incoming PushMsg's fields into a new YXXPushMessage so the type predicates can be used on it.
 * The accept handlers get their services back through IMManager.imAppProvider rather than calling
 * the factory methods here directly.
 */
package com.dortavo.yxx.im.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.tz.v2.GroupBean;
import com.dortavo.yxx.android.hd.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.hd.tz.v2.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hd.tz.v2.PushWebActivity;
import com.dortavo.yxx.android.hd.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.HashMap;
import java.util.Map;

public class AppProvider extends DefaultAppProvider {
		/**
		 * Keys of the map that getPushAction returns.
		 */
		public static final String BUNDLE = "bundle";
		public static final String INTENT = "intent";
	
		/**
		 * Holds the same key string that YXXPushMessage.addParamTest writes.
		 */
		public static final String TESTNUMBER="testh";

		public static final String XDH="xdh";

		public static final String KSH="ksh";

		public static final String KMHH="kmhh";


	@Override
	public IMCQunService createIMCQunService() {
		// Returns a client for IMCYxxQunService, the app's subtype of the group service.
		return ClientFactory.createService(IMCYxxQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCYxxService.class);
	}

	@Override
	public boolean supportOA(){
		return true;
	}
	/**
	 * Accepts a group invite, a join request or a friend request on a background task, then shows
	 * a toast. Returns 1 when a request was started, else 0. Unknown types and non-system messages do nothing.
	 */
	@Override
	public int getPushSysAction(final Activity con, final PushMsg pushMsg) {
		// The body and id are copied; SysMsg parses its type and params from the body.
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		pm.setId(pushMsg.getId());
		
		//推送消息，解析器
		if(SysMsg.isMe(pm)){
			final SysMsg sm = SysMsg.init(pm);
			if(sm.getType()==null){
				// A system message with no type only shows its content in a dialog. It then falls
				// through and returns 0, because only the three handled types return 1.
				DialogUtils.showMessageDialog(con, pm.getNr());
			}else if("qun_member_invite".equals(sm.getType())){
				//邀请加群
				ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(con,R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						// The catch turns any service failure into 0, so doResult always receives
						// 1 or 0 and never an exception.
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService().agreeInviteJoinQun(sqid, true, "",pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if(result==1){
							// The group cache is refreshed only on success, so the newly joined
							// group can appear.
							IMQunAndDiscusCache.cache.refresh();
							DialogUtils.showShortToast(con, "操作成功！");
						}else{
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeInviteJoinQun.start();
				return 1;
			}else if("qun_member_join_find".equals(sm.getType())){
				// The message content is captured before the executor runs and is sent as the
				// request's remark.
				final String bz = sm.getNr();
				//加群
				ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(con,R.drawable.progress_bar_loading) {
					@Override
					public Integer execute() throws Exception {
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService().agreeApplyJoinQun(sqid, true, bz,pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if(result==1){
							DialogUtils.showShortToast(con, "操作成功！");
						}else{
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeApplyJoinQun.start();
				return 1;
			}else if("friend_find".equals(sm.getType()) || "friend_introduce".equals(sm.getType())){
				//点对点，加好友
				ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(con,R.drawable.progress_bar_loading) {
					@Override
					public Short execute() throws Exception {
						//同意加好友
						String sqid = sm.getParam("sqid");
						// This branch reverses the codes of the group branches: 0 means success
						// and 1 means failure.
						String bz = pm.getNr();
						try {
							IMManager.imAppProvider.createIMCService().agreeMakeFriend(sqid, true, bz,pm.getId());
							return 0;
						} catch (Exception e) {
							Log.i("TAG","",e);
							return 1;
						}
					}

					@Override
					public void doResult(Short result) {
						if(result==0){
							DialogUtils.showShortToast(con, "操作成功！");
							// The friend cache is refreshed after the toast, and only on success.
							IMFriendCache.cache.refresh();
						}else{
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeMakeFriend.start();
				return 1;
			}
		}
		// Reached for non-system messages, unrecognised system types and messages with a null
		// type.
		return 0;
	}

	@Override
	public Map<String, Object> getPushAction(final Activity con,
			final PushMsg pushMsg) {
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		// More fields are copied here than in getPushSysAction, so the serialized pm passed to the
		// system-message screen carries the operation status, push time, read time and sj.
		pm.setOpertatus(pushMsg.getOpertatus()); 
		pm.setPushTime(pushMsg.getPushTime()); 
		pm.setId(pushMsg.getId());
		pm.setReadTime(pushMsg.getReadTime());
		pm.setSj(pushMsg.getSj());
		Map<String, Object> map = new HashMap<String, Object>();
		Intent intent = null;
		Bundle args = new Bundle();
		//推送消息，解析器
		if(SysMsg.isMe(pm)){
			intent = new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			// 传递新系统消息
			args.putSerializable("pm", pm);
		}else{
			if (pm.isTargetActivity()) {
				// The hook returns null in this class, and its result stands only when none of the
				// branches below replaces it.
				intent = getPushNoSysAction(con, pm, args);
				//新闻，跳到信息接收箱
				if (!pm.isGg() && !pm.isNews()) {
					if (pm.isTargetWeb()) {
						// 应用外网页
						intent = new Intent(con, PushWebActivity.class);
						args.putString(PushWebActivity.INTENT_URL, pm.getUrl());
						args.putInt("type", 2);
					}  else if (pm.isOA()) {
						//OA审批
						intent = new Intent(con, HtmlOAActivity.class);
						//htmlOA
						GroupBean bean = new GroupBean();
						// The OA screen receives a GroupBean of type TY_OA with a count of 1.
						bean.setTy(YXXPushMessage.TY_OA);
						bean.setNums(1);
						args.putSerializable("groupbean", bean);
						args.putString("url",pm.getUrl());
						// The token and user id are read from LoginUser.user when the message is
						// opened, so a user must be logged in.
						args.putString("token",LoginUser.user.getUser().getToken());
						args.putString("title","OA审批");
						args.putString("userId",LoginUser.user.getUserid());
					}else if(pm.isLjcj()){
						intent = new Intent(con, HuDongTongZhiChildActivity.class);
						GroupBean bean = new GroupBean();
						bean.setTy(YXXPushMessage.TY_TZ_LJ);
						bean.setNums(1);
						args.putSerializable("groupbean", bean);
					}

				} else {
					// TY_GG opens the information screen with zxlx 1, and TY_NEWS opens it with
					// zxlx 0.
					intent = new Intent(con,XiaoxiToZhiXun.class);
					if(pm.getTy()==YXXPushMessage.TY_GG){
						args.putInt("zxlx", 1);
					}else if(pm.getTy()==YXXPushMessage.TY_NEWS){
						args.putInt("zxlx", 0);
					}else if(pm.getTy()==YXXPushMessage.TY_NOTICE){
						args.putInt("zxlx", 2);
					}
					// If the message has no "infoId" param, its content is passed inline as "zxnr"
					// and "infoId" is put as null. Otherwise only "infoId" is passed and "zxnr" is
					// null.
					if(pm.getParam("infoId")==null){
						args.putString("zxnr", pm.getNr());
						args.putString("infoId",null);
					}else{
						args.putString("infoId",pm.getParam("infoId"));
						args.putString("zxnr",null);
					}
					args.putString("pmId", pm.getId());
				}
			}
		}
		// Both keys are always present. A null INTENT means no navigation, but the Bundle is still
		// returned.
		if(intent!=null){
			map.put(INTENT, intent);
			map.put(BUNDLE, args);
		}else{
			//为null的时候，不跳转
			map.put(INTENT, null);
			map.put(BUNDLE, args);
		}
		return map;
	}

	/**
	 * 自定义业务处理
	 */
	public Intent getPushNoSysAction(Activity con,YXXPushMessage pm,Bundle args){
		return null;
	}
	
	public void getDataKmZf(final IMApplication znpc,final Context con, final int testh, final String ksh, final String kmh, final Bundle args){
		// Built with a null context and a drawable id of 0, unlike the executors above.
		ProgressExecutor<DataKmZf> getCj = new ProgressExecutor<DataKmZf>(null, 0) {
			@Override
			public DataKmZf execute() throws Exception {
				XscxService service = ClientFactory
						.createService(XscxService.class);
				DataKmZf kmzf = service.queryKmcj(testh, ksh, kmh);
				return kmzf;
			}

			@Override
			public void doResult(DataKmZf kmzf) {
				// The score reaches the application object only here in doResult; this method
				// itself returns nothing.
				znpc.setKmzf(kmzf);
			}
		};
		getCj.start();
	}
}
