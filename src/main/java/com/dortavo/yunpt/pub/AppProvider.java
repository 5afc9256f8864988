/*
 * Turns incoming push messages into app actions. getPushSysAction answers system requests (group
 * invites, group join requests and friend requests) on background tasks, while getPushAction picks
 * the activity and bundle to open. Both first copy the raw PushMsg into a YXXPushMessage so its
 * accessors can be used. getPushAction passes non-system targets to the overridable
 * getPushNoSysAction hook, saves OA messages to the local database through savePushMsgToDb, and
 * returns a map keyed by INTENT and BUNDLE.
 */
package com.dortavo.yunpt.pub;

import android.app.Activity;
import android.content.ContentValues;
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
import com.dortavo.yunpt.im.IMCYunptQunService;
import com.dortavo.yunpt.im.IMCYunptService;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.TongZhiDBHelper;
import com.dortavo.yxx.android.hd.tz.v2.GroupBean;
import com.dortavo.yxx.android.hd.tz.v2.HtmlOAActivity;
import com.dortavo.yxx.android.hd.tz.v2.HuDongSysMsgActivity;
import com.dortavo.yxx.android.hd.tz.v2.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hd.tz.v2.PushWebActivity;
import com.dortavo.yxx.android.hd.tz.v2.XiaoxiToZhiXun;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.client.ParamProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class AppProvider extends DefaultAppProvider {
	/**
	 * Keys of the map returned by getPushAction; the INTENT value may be null, while BUNDLE is
	 * always set.
	 */
	public static final String INTENT = "intent";
	public static final String BUNDLE = "bundle";
	public static final String KSH = "ksh";
	public static final String KMHH = "kmhh";
	public static final String XDH = "xdh";
	public static final String TESTNUMBER = "testh";

	@Override
	public IMCQunService createIMCQunService() {
		return ClientFactory.createService(IMCYunptQunService.class);
	}

	@Override
	public IMCService createIMCService() {
		return ClientFactory.createService(IMCYunptService.class);
	}

	@Override
	public boolean supportOA() {
		return true;
	}

	/**
	 * Accepts a group invite, a join request or a friend request on a background task, then shows
	 * a toast. Returns 1 when a request was started, else 0. Unknown types and non-system messages do nothing.
	 */
	@Override
	public int getPushSysAction(final Activity con, PushMsg pushMsg) {

		// Only the body and id are copied; the branches below read the type, params, content and
		// id from this copy.
		final YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		pm.setId(pushMsg.getId());
		if (SysMsg.isMe(pm)) {
			final SysMsg sm = SysMsg.init(pm);
			
			// A message without a type is shown in a plain dialog, and the method still returns 0
			// because no request was started.
			if(sm.getType() == null) {
				DialogUtils.showMessageDialog(con, pm.getNr());
			} else if ("qun_member_invite".equals(sm.getType())) {
				ProgressExecutor<Integer> agreeInviteJoinQun = new ProgressExecutor<Integer>(
						con, R.drawable.progress_bar_loading) {

					@Override
					public Integer execute() throws Exception {
						// The request id is in the param sqid; the reply text is empty and the
						// push id is sent along with the acceptance.
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService()
									.agreeInviteJoinQun(sqid, true, "", pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							// The group cache is reloaded only after a successful acceptance.
							IMQunAndDiscusCache.cache.refresh();
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeInviteJoinQun.start();
				return 1;
			} else if ("qun_member_join_find".equals(sm.getType())) {
				// The content of the system message is sent as the note of the acceptance.
				final String bz = sm.getNr();
				ProgressExecutor<Integer> agreeApplyJoinQun = new ProgressExecutor<Integer>(
						con, R.drawable.progress_bar_loading) {

					@Override
					public Integer execute() throws Exception {
						String sqid = sm.getParam("sqid");
						try {
							IMManager.imAppProvider.createIMCQunService()
									.agreeApplyJoinQun(sqid, true, bz, pm.getId());
							return 1;
						} catch (Exception e) {
							return 0;
						}
					}

					@Override
					public void doResult(Integer result) {
						if (result == 1) {
							DialogUtils.showShortToast(con, "操作成功！");
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeApplyJoinQun.start();
				return 1;
			} else if ("friend_find".equals(sm.getType())
					|| "friend_introduce".equals(sm.getType())) {
				ProgressExecutor<Short> agreeMakeFriend = new ProgressExecutor<Short>(
						con, R.drawable.progress_bar_loading) {

					// Unlike the group branches, this task returns 0 for success and 1 for
					// failure, and doResult tests for 0.
					@Override
					public Short execute() throws Exception {
						String sqid = sm.getParam("sqid");
						// Here the reply text is the push content.
						String nr = pm.getNr();
						try {
							IMManager.imAppProvider.createIMCService()
									.agreeMakeFriend(sqid, true, nr, pm.getId());
							return 0;
						} catch (Exception e) {
							Log.i("TAG", "", e);
							return 1;
						}
					}

					@Override
					public void doResult(Short result) {
						if (result == 0) {
							DialogUtils.showShortToast(con, "操作成功！");
							IMFriendCache.cache.refresh();
						} else {
							DialogUtils.showShortToast(con, "操作失败！");
						}
					}
				};
				agreeMakeFriend.start();
				return 1;
			}
		}
		return 0;
	}

	
	
	@Override
	public Map<String, Object> getPushAction(Activity con,PushMsg pushMsg){
		// Status, push time, read time and sj are copied besides body and id, because the bundle
		// may carry the whole message.
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(pushMsg.getBody());
		pm.setOpertatus(pushMsg.getOpertatus());
		pm.setPushTime(pushMsg.getPushTime());
		pm.setId(pushMsg.getId());
		pm.setReadTime(pushMsg.getReadTime());
		pm.setSj(pushMsg.getSj());
		Intent intent = null;
		Map<String,Object> map = new HashMap<String, Object>();
		Bundle b = new Bundle();
		if (SysMsg.isMe(pm)) {
			intent = new Intent();
			intent.setClass(con, HuDongSysMsgActivity.class);
			// System messages open HuDongSysMsgActivity with the full message under the key pm.
			b.putSerializable("pm", pm);
		} else if (pm.isTargetActivity()) {
			// The subclass hook runs first, and its intent is kept only when none of the branches
			// below matches.
			intent = this.getPushNoSysAction(con, pm, b);
			// ty 1 opens the info page with zxlx 1, and ty 2 opens it with zxlx 0.
			if (pm.getTy() == 1||pm.getTy() == 2) {
				intent = new Intent(con, XiaoxiToZhiXun.class);
			
				if(pm.getTy()==1){
				 b.putInt("zxlx", 1);}
				else if(pm.getTy()==2){
					b.putInt("zxlx", 0);
				} else if(pm.getTy()==3){
					b.putInt("zxlx", 2);
				}
				String zxnr=null;String infoId=null;
				// Only one of zxnr and infoId is filled and the other stays null: a message with
				// an infoId param passes that id, and any other message passes its content as
				// text.
				if(pm.getParam("infoId")==null){
					zxnr=pm.getNr();	
					}
				else{
					infoId=pm.getParam("infoId");
				}
				b.putString("zxnr", zxnr);
				b.putString("infoId", infoId);
				b.putString("pmId", pm.getId());
			} else if (pm.isTargetWeb()) {
				intent = new Intent(con, PushWebActivity.class);
				b.putString(PushWebActivity.INTENT_URL, pm.getUrl());
				b.putInt("type", 2);
			} else if(pm.isOA()){
				intent = new Intent(con, HtmlOAActivity.class);
				GroupBean groupBean = new GroupBean();
				// OA pages open as group type 41 with one item, and the bundle carries the login
				// token and user id.
				groupBean.setTy(41);
				groupBean.setNums(1);
				String url = pm.getUrl();
				String token = LoginUser.user.getUser().getToken();
				b.putSerializable("groupbean", groupBean);
				b.putString("url", url);
				b.putString("token", token);
				b.putString("title", "OA审批");
				b.putString("userId", LoginUser.user.getUserid());
				// A failure while saving is only printed, so the OA page still opens.
				try {
					savePushMsgToDb(con,pm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(pm.isLjcj()){
				intent = new Intent(con, HuDongTongZhiChildActivity.class);
				GroupBean groupBean = new GroupBean();
				// Ljcj messages open the child notice list as group type 13 with one item.
				groupBean.setTy(13);
				groupBean.setNums(1);
				b.putSerializable("groupbean", groupBean);
			}
		
		}
		// Both keys are written in either case; a message that matches no branch gives a null
		// intent with the bundle as filled so far.
		if (intent != null) {
			map.put(INTENT, intent);
			map.put(BUNDLE, b);
		} else {
			map.put(INTENT, null);
			map.put(BUNDLE, b);
		}
		return map;
	}
	/**
	 * 本地化推送消息
	 */
	private void savePushMsgToDb(Activity conn,YXXPushMessage pm) throws Exception{
		ContentValues values = new ContentValues();
		values.put("id", pm.getId());
		String vtime ="";
		// A missing push time is stored as 1, and vtime holds the same value as text for the
		// update path; for example, a time of 1000 ms gives pushtime 1000 and vtime "1000".
		if(pm.getPushTime() == null){
			vtime = "1";
			values.put("pushtime", 1);
		}else{
			vtime = pm.getPushTime().getTime()+"";
			values.put("pushtime", pm.getPushTime().getTime());
		}
		values.put("msgcenter", pm.getBody());
		values.put("userId", LoginUser.getUserid());
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		values.put("appid", appid);
		// New rows start with status 6, while updates write the message's own status.
		values.put("status", (short) 6);
		values.put("msgtype", pm.getTy());
		TongZhiDBHelper helper = new TongZhiDBHelper(conn);
		// When isEmptyMsg returns false, the row is inserted, and if the insert throws anything,
		// including an Error, the status and time are updated instead. When it returns true, the
		// update runs directly.
		if(!helper.isEmptyMsg(pm.getId())){
			try{
				helper.insert(values, "msg");
			}catch(Error e){
				String vst = "" + (int) pm.getStatus();
				helper.updateMsg(pm.getId(), vst, vtime);
				e.printStackTrace();
			}catch(Exception e){
				String vst = "" + (int) pm.getStatus();
				helper.updateMsg(pm.getId(), vst, vtime);
				e.printStackTrace();
			}
		}else{
			String vst = "" + (int) pm.getStatus();
			helper.updateMsg(pm.getId(), vst, vtime);
		}
	}
	
	/**
	 * 非系统或则非fix的消息，子类可以重写，提供处理
	 */
	public Intent getPushNoSysAction(Activity con, YXXPushMessage pm, Bundle b){
		// Returning null leaves the choice to the branches in getPushAction.
		return null;
	}
}
