/*
 * On any broadcast, refreshes each of IMFriendCache, KmClientCache and IMQunAndDiscusCache only
 * when its keys() is non-null and empty.
 */
package com.dortavo.yxx.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;

public class RefreshCacheReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// An exception stops the remaining checks and is discarded.
		try{
		if (IMFriendCache.cache.keys() != null
				&& IMFriendCache.cache.keys().size() <= 0) {
			IMFriendCache.cache.refresh();
		}
		if (KmClientCache.cache.keys() != null
				&& KmClientCache.cache.keys().size() <= 0) {
			KmClientCache.cache.refresh();
		}
		if (IMQunAndDiscusCache.cache.keys() != null
				&& IMQunAndDiscusCache.cache.keys().size() <= 0) {
			IMQunAndDiscusCache.cache.refresh();
		}
		}catch(Exception e){
			
		}

	};
}
