/*
 * Builds single-sign-on entry links. genRpcidSsoUrl wraps a web or .jnlp address with an rpc id,
 * and genScheme gets an rpc id from the remote SsoService and turns an app's parameter text into
 * an Android scheme link through Appcs.
 */
package eb.sso.service;

import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class SsoUtils
{

	public static String genRpcidSsoUrl(String url, String rpcid, boolean isRootWeb)
	{
		StringBuilder sb = new StringBuilder();
		if (url.endsWith(".jnlp"))
		{
			sb.append(url).append("?nocache=true").append("&rpcid=").append(rpcid);
		}
		else
		{
			String url0 = url;
			String scheme = url.startsWith("https://") ? "https://" : "http://";
			sb.append(scheme);
			if (url.startsWith(scheme)) // 去掉前面的http://或https://
				url0 = url0.substring(scheme.length());

			String[] parts = url0.split("[/]");
			sb.append(parts[0]);

			if (!isRootWeb && parts.length > 1)
				sb.append("/").append(parts[1]);

			sb.append("/ssologin.do?rpc=").append(rpcid).append("&url=").append(Appcs.encodeValue(url));
		}

		return sb.toString();
	}

	public static String clientGenRpcid(String appid, String appcs) throws Exception
	{
		return ClientFactory.createService(SsoService.class).genRpcid(appid, appcs);
	}

	public static List<SsoApp> clientListAnroidApp(String sysid) throws Exception
	{
		return ClientFactory.createService(SsoService.class).listAndroidApp(sysid);
	}

	public static String genScheme(SsoApp app) throws Exception
	{
		String rpcid = clientGenRpcid(app.getAppid(), app.getCs());
		Appcs cs = new Appcs();
		cs.init(app.getCs());

		// app.getCs() must hold a path entry, since getPath() is dereferenced here. h5 apps also
		// get the logged-in user's token, the name and the h5url.
		if (cs.getPath().equals("h5"))
		{
			return cs.toAndroidScheme(Appcs.KEY_RPCID, rpcid, Appcs.KEY_APPURL, app.getDz(), Appcs.KEY_TOKEN, LoginUser.user.getUser().getToken(), Appcs.KEY_MC, app.getMc(),
					Appcs.KEY_H5URL, cs.getH5url());
		}
		else
		{
			return cs.toAndroidScheme(rpcid, app.getDz());
		}
	}

	public static void main(String[] args)
	{
		System.out.println(genRpcidSsoUrl("http://demo.example/res", "RRRRRRRRRRRR", false));
	}

}
