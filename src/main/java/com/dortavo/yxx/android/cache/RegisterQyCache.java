/*
 * Caches TRegister_qy entries keyed by their Qymc value. values() fetches them by calling
 * RegisterQyService.getRegQys(0) through an RPC factory built for the QyCodeURL parameter, or a
 * fixed URL when that parameter is empty. getDefaultQys returns the cached values in sequence, or
 * a fixed built-in list when nothing is cached.
 */
package com.dortavo.yxx.android.cache;

import android.util.Log;

import com.dortavo.znpc.main.client.service.RegisterQyService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.AppUrlRpcFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class RegisterQyCache extends AndroidCache<String, TRegister_qy>
{
	private static final long serialVersionUID = 1L;
	public static final RegisterQyCache cache = new RegisterQyCache();

	public RegisterQyCache()
	{
		super("RegisterQyCache");
	}

	@Override
	protected IClientCache getClientCacheService()
	{
		// Returns a local client cache service whose values() method builds the cache entries from
		// the remote service.
		return new LocalClientCacheService<String, TRegister_qy>()
		{
			@Override
			protected List<CacheEntry<String, TRegister_qy>> values()throws Exception
			{
				String url=ParamProviderFactory.getParamProvider().getValue("QyCodeURL");
 				// An empty QyCodeURL parameter falls back to a fixed service URL.
 				if(Utils.isEmpty(url))url="http://cloud.example/yxx_im";
 				System.out.println(url);
				List<CacheEntry<String, TRegister_qy>> vres = null;
				AppUrlRpcFactory fac = new AppUrlRpcFactory(url);
				try
				{
					RegisterQyService server = fac.createService(RegisterQyService.class);
					vres = new ArrayList<>();
					List<TRegister_qy> vQy = server.getRegQys(0);
					// A null or empty reply leaves vres as an empty list, not null, so only a
					// failure yields null.
					if (vQy != null && !vQy.isEmpty())
					{
						for (TRegister_qy q : vQy)
						{
							// Each entry is keyed by getQymc(), so two entries with the same name
							// produce two entries with the same key.
							vres.add(new CacheEntry<String, TRegister_qy>(q.getQymc(), q));
						}
					}

				}
				catch (Exception e)
				{
					// Any exception, even after some entries were added, is logged and the result
					// becomes null.
					Log.i("TAG", "", e);
					vres = null;
				}
				return vres;
			}
		};
	}

	/**
	 * Uses the hard-coded list only when sequenceValues() is null or empty, as Utils.isEmpty
	 * checks. The list is built anew on each such call and is not stored in the cache here.
	 */
	public List<TRegister_qy> getDefaultQys() {
		List<TRegister_qy> vQys = cache.sequenceValues();
		if (Utils.isEmpty(vQys)){
			vQys = new ArrayList<TRegister_qy>();
			TRegister_qy r0  = new TRegister_qy();
			r0.setQymc("厦门");
			r0.setQyurl("http://203.0.113.13:81/yxx_im");
			r0.setPxh("0");
			r0.setImAppID("yxxxm");
			vQys.add(r0);

			TRegister_qy r1  = new TRegister_qy();
			r1.setQymc("福建");
			r1.setQyurl("http://cloud.example/myxxfj");
			r1.setPxh("1");
			r1.setImAppID("yxxfj");
			vQys.add(r1);

			TRegister_qy r2  = new TRegister_qy();
			r2.setQymc("广东");
			r2.setPxh("2");
			r2.setQyurl("http://cloud.example/myxxgd");
			r2.setImAppID("yxxgd");
			vQys.add(r2);

			// Pxh values skip 3. Entries r2 and r4 through r7 share the same URL and IM app ID.
			TRegister_qy r4  = new TRegister_qy();
			r4.setQymc("广西");
			r4.setQyurl("http://cloud.example/myxxgd");
			r4.setPxh("4");
			r4.setImAppID("yxxgd");
			vQys.add(r4);

			TRegister_qy r5  = new TRegister_qy();
			r5.setQymc("贵州");
			r5.setQyurl("http://cloud.example/myxxgd");
			r5.setPxh("5");
			r5.setImAppID("yxxgd");
			vQys.add(r5);

			TRegister_qy r6  = new TRegister_qy();
			r6.setQymc("陕西");
			r6.setQyurl("http://cloud.example/myxxgd");
			r6.setPxh("6");
			r6.setImAppID("yxxgd");
			vQys.add(r6);

			TRegister_qy r7  = new TRegister_qy();
			r7.setQymc("山东");
			r7.setPxh("7");
			r7.setQyurl("http://cloud.example/myxxgd");
			r7.setImAppID("yxxgd");
			vQys.add(r7);

			TRegister_qy r8  = new TRegister_qy();
			r8.setQymc("浙江");
			r8.setQyurl("http://cloud.example/yxx_im");
			r8.setPxh("8");
			r8.setImAppID("yxxksy");
			vQys.add(r8);

			TRegister_qy r9  = new TRegister_qy();
			r9.setQymc("示例单位");
			r9.setQyurl("http://im.vendor.example:81/gd_im");
			r9.setPxh("9");
			r9.setImAppID("yxxeb");
			vQys.add(r9);

			TRegister_qy r10  = new TRegister_qy();
			r10.setQymc("高考志愿");
			r10.setQyurl("http://demo.vendor.example:8001");
			r10.setPxh("10");
			r10.setImAppID("gktbzy");
			vQys.add(r10);

		}
		return vQys ;
	}
}
