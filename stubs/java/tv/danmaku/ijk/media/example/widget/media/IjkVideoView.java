// Stand-in for the project-changed ijkplayer-example tv.danmaku.ijk.media.example.widget.media.IjkVideoView (not served by any registry); no native player.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Keeps the player state (source, playing, position, selected track) without decoding:
 * the position advances with the clock while playing. Background play is off, as in the example's
 * default settings.
 */
public class IjkVideoView extends FrameLayout {

	private Uri uri;
	private boolean playing;
	private long playedMs;
	private long startedAt;
	private int selectedTrack = -1;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaController(AndroidMediaController controller) {
		if (controller == null)
			return;
		if (controller.getParent() instanceof ViewGroup)
			((ViewGroup) controller.getParent()).removeView(controller);
		addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		controller.setMediaPlayer(this);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		playing = false;
		playedMs = 0;
		selectedTrack = -1;
	}

	/** 直播: the project's flag for a live stream. */
	public void isZhibo(boolean zhibo) {
	}

	public void start() {
		if (uri != null && !playing) {
			playing = true;
			startedAt = SystemClock.elapsedRealtime();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	int getCurrentPosition() {
		return (int) (playing ? playedMs + SystemClock.elapsedRealtime() - startedAt : playedMs);
	}

	public void stopPlayback() {
		playing = false;
		playedMs = 0;
	}

	public void release(boolean clearTargetState) {
		playing = false;
		playedMs = 0;
		if (clearTargetState)
			uri = null;
	}

	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	public void enterBackground() {
	}

	public void stopBackgroundPlay() {
	}

	public ITrackInfo[] getTrackInfo() {
		return uri == null ? null : new ITrackInfo[0];
	}

	public void selectTrack(int stream) {
		selectedTrack = stream;
	}

	public void deselectTrack(int stream) {
		if (selectedTrack == stream)
			selectedTrack = -1;
	}

	public int getSelectedTrack(int trackType) {
		return selectedTrack;
	}
}
