// Stand-in for the project-changed ijkplayer-example tv.danmaku.ijk.media.example.widget.media.MediaController (not served by any registry): only its full-screen listener interface is used.
package tv.danmaku.ijk.media.example.widget.media;

public class MediaController {

	/** Called when the user taps the controller's full-screen button. */
	public interface onClickIsFullScreenListener {
		void setOnClickIsFullScreen();
	}
}
