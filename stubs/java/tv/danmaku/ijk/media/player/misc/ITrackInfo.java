// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (not served by any registry): only used as an array type.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
