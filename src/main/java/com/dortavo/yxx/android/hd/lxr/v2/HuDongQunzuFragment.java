/*
 * Lists the cached groups in a plain ListView and opens ChatActivity for the tapped group. It
 * passes through the forwarding arguments the fragment was given.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatActivity;
import com.dortavo.yxx.android.hd.lxr.v2.adapter.HuDongQunzuZuAdapter;

/**
 * 群组列表（与 ChatForward 里的联系人页并列）：点一个群打开群聊；参数与联系人页相同
 * （position=22 表示转发，path、type 为转发内容），转发时随后关闭转发界面。
 */
public class HuDongQunzuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		HuDongQunzuZuAdapter adapter = new HuDongQunzuZuAdapter(getActivity());
		// The adapter is filled once, from IMQunAndDiscusCache, when the view is created.
		adapter.setData(IMQunAndDiscusCache.cache.values());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Without arguments an empty Bundle is used: position becomes 0 and path and type
				// are null, which opens an ordinary group chat.
				Bundle args = getArguments() == null ? new Bundle() : getArguments();
				int position = args.getInt("position", 0);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The tapped item is cast to IM_Qun, so the adapter must hold only IM_Qun items.
				intent.putExtra("im_Qun", (IM_Qun) parent.getItemAtPosition(pos));
				intent.putExtra("huihuatype", 1);
				intent.putExtra("position", position);
				intent.putExtra("forwardPath", args.getString("path"));
				intent.putExtra("type", args.getString("type"));
				startActivity(intent);
				// The forwarding screen is closed only after the chat screen has been started.
				if (position == 22) {
					getActivity().finish();
				}
			}
		});
		return list;
	}
}
