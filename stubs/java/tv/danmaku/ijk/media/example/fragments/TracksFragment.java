// Stand-in for ijkplayer-example's tv.danmaku.ijk.media.example.fragments.TracksFragment (not served by any registry): only its ITrackHolder interface is used.
package tv.danmaku.ijk.media.example.fragments;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class TracksFragment {

	public interface ITrackHolder {
		ITrackInfo[] getTrackInfo();

		int getSelectedTrack(int trackType);

		void selectTrack(int stream);

		void deselectTrack(int stream);
	}
}
