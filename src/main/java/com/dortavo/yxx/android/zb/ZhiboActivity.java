/*
 * Live class screen built in code: a black 16:9 frame with a VideoView on top, and a container
 * filled by ChatFragment below. show() reads the current intent, replaces the chat fragment and
 * sets the stream URI. It runs from onCreate and again from onNewIntent. Playback starts in
 * onResume, which follows either path, and pauses in onPause.
 */
package com.dortavo.yxx.android.zb;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.hd.hh.chat.v2.ChatFragment;

/**
 * 直播课堂：上方播放直播流（extra zbUrl），下方是该课堂的群聊（ChatFragment，
 * 它自己从本界面的 intent 读取 im_Qun、huihuatype 等）。按住说话的触摸事件转给 ChatFragment.voiceTouch。
 */
public class ZhiboActivity extends BaseFragmentActivity {

	private VideoView videoView;
	private FrameLayout chatContainer;
	private ChatFragment chatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ChatFragment 没有无参构造，不能由系统恢复，所以不恢复旧的 Fragment，总是按 intent 重新建立
		super.onCreate(null);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout videoFrame = new FrameLayout(this);
		videoFrame.setBackgroundColor(0xFF000000);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Height is width * 9 / 16 in integer pixels, e.g. 1080 wide gives 607.
		root.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
		videoView = new VideoView(this);
		videoFrame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(ZhiboActivity.this, "直播暂时无法播放", Toast.LENGTH_SHORT).show();
				// Returning true marks the error handled after the toast.
				return true;
			}
		});
		chatContainer = new FrameLayout(this);
		// A generated id is needed because replace() finds the container by this id.
		chatContainer.setId(View.generateViewId());
		// Height 0 with weight 1 gives the chat all the space left below the video.
		root.addView(chatContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// REORDER_TO_FRONT 把已有的直播界面调到前面时，换成新课堂
		setIntent(intent);
		show();
	}

	private void show() {
		Intent it = getIntent();
		chatFragment = ChatFragment.newInstance(it.getIntExtra("position", 0), it.getBooleanExtra("isZx", false) ? 1 : 0);
		// 不在 ViewPager 里，直接标为可见，ChatFragment 才会在建立视图时加载
		chatFragment.setUserVisibleHint(true);
		// replace swaps out the previous course's fragment when show() runs again.
		getSupportFragmentManager().beginTransaction().replace(chatContainer.getId(), chatFragment).commit();
		String url = it.getStringExtra("zbUrl");
		if (!TextUtils.isEmpty(url)) {
			videoView.setVideoURI(Uri.parse(url));
		} else {
			Toast.makeText(this, "没有直播地址", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chatFragment != null && chatFragment.isAdded()) {
			// Gets only touches no view consumed, and forwards them for hold-to-talk before the
			// normal handling.
			chatFragment.voiceTouch(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// stopPlayback releases the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
