// Stand-in for ijkplayer-example's tv.danmaku.ijk.media.example.content.RecentMediaStorage (not served by any registry): saveUrlAsync only.
package tv.danmaku.ijk.media.example.content;

import android.content.Context;

/** Remembers played URLs with their last play time (SharedPreferences "recent_media", written asynchronously). */
public class RecentMediaStorage {

	private final Context context;

	public RecentMediaStorage(Context context) {
		this.context = context.getApplicationContext();
	}

	public void saveUrlAsync(String url) {
		context.getSharedPreferences("recent_media", Context.MODE_PRIVATE).edit()
				.putLong(url, System.currentTimeMillis()).apply();
	}
}
