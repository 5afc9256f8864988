// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served by any registry): the static library/profiling calls only, no native code.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

	/** Nothing native to load; the loader argument (IjkLibLoader in ijkplayer) is always null here. */
	public static synchronized void loadLibrariesOnce(Object libLoader) {
	}

	public static synchronized void native_profileBegin(String libName) {
	}

	public static synchronized void native_profileEnd() {
	}
}
