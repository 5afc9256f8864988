/*
 * Shows a contact's name, online state and remark, and lets the user go to a chat with them.
 * onCreate runs initData, initView, initViewData and initListener in that order. The data fills
 * views that must be found first, and the listeners attach to those views. The contact from the
 * intent is swapped for its cached online copy when the cache has one.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;

public class InfoPerson extends Activity {
	private IM_Friend friend;
	private IM_Friend friendOnline;
	private String type = "";
	public static final String CURTYPE = "current_chat";
	public static final String OTHERTYPE = "other_chat";

	private TextView tvName;
	private TextView tvZt;
	private TextView tvBz;
	private Button btnSend;
	private Button btnBack;
	private Button btnInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_person);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// The starting intent must carry extras, since getExtras returns null when there are none
		// and this line would throw.
		type = getIntent().getExtras().getString("type");
		friend = (IM_Friend) getIntent().getExtras().get("friend");
		// The lookup uses the contact's zid and friendid. On a miss, or when no friend was passed,
		// friendOnline falls back to friend, which may itself be null.
		if (friend != null)
			friendOnline = IMFriendCache.cache.getFriendByZid(friend.getZid(),
					friend.getFriendid());// 通过联系人查找在线列表中的联系人
		if (friendOnline == null)
			friendOnline = friend;
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_info_person_name);
		tvZt = (TextView) findViewById(R.id.tv_info_person_zt);
		tvBz = (TextView) findViewById(R.id.tv_info_person_bz);
		btnBack = (Button) findViewById(R.id.login_reback_btn);
		btnSend = (Button) findViewById(R.id.btn_person_send_message);
	}

	private void initViewData() {
		// With no contact, the views keep whatever the layout gives them.
		if (friendOnline != null) {
			tvName.setText(friendOnline.getXm());
			tvZt.setVisibility(View.GONE);
			if (friendOnline.isOnline()) {
				tvZt.setText("[在线]");
				tvZt.setTextColor(getResources().getColor(
						R.color.green_lianxiren_zaixian));
			} else {
				tvZt.setText("[离线]");
				tvZt.setTextColor(Color.GRAY);
			}
			tvBz.setText(friendOnline.getBz());
		}
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when type equals CURTYPE is back navigation used instead of starting a
				// chat. Any other value, null included, takes the else branch, because the equals
				// call is made on the constant.
				if (CURTYPE.equals(type)) {
					onBackPressed();
				} else {
					// The existing chat activity is ended through IMApplication before a new one
					// starts. The intent carries the passed friend, not the cached copy.
					IMApplication.finishChatActivity();
					Intent intent = new Intent(InfoPerson.this, ChatActivity.class);

					intent.putExtra("friend", friend);
					intent.putExtra("position", 0);
					intent.putExtra("huihuatype", 0);

					InfoPerson.this.startActivity(intent);
					InfoPerson.this.finish();
				}
			}

		});
	}
}
