// Stand-in for the project-changed ijkplayer-example tv.danmaku.ijk.media.example.widget.media.AndroidMediaController (not served by any registry).
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * A plain view the video view shows over itself: tapping it is the full-screen button, and it
 * reports the attached video view's position as "mm:ss" or "h:mm:ss".
 */
public class AndroidMediaController extends FrameLayout {

	private IjkVideoView player;
	private MediaController.onClickIsFullScreenListener fullScreenListener;

	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullScreenListener != null)
					fullScreenListener.setOnClickIsFullScreen();
			}
		});
	}

	void setMediaPlayer(IjkVideoView player) {
		this.player = player;
	}

	public void setClickIsFullScreenListener(MediaController.onClickIsFullScreenListener listener) {
		this.fullScreenListener = listener;
	}

	public String getCurrentTime() {
		int sec = player == null ? 0 : player.getCurrentPosition() / 1000;
		int h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
