package eb.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import eb.sso.service.SsoService;
import eb.user.LoginService;

/**
 * Remote services of the application server (ParamProvider app URL) for the current session.
 */
public class ClientFactory
{
	private static final AppUrlRpcFactory factory = new AppUrlRpcFactory(null);

	public static <T> T createService(Class<T> service)
	{
		return factory.createService(service);
	}

	/**
	 * &lt;appURL&gt;/ssologin.do?rpc=&lt;rpcid&gt;&amp;url=&lt;url, encoded&gt; for the session. With an appid
	 * the rpcid comes from SsoService.genRpcid(appid, appcs), otherwise from
	 * LoginService.createRpcSsoLogin(appcs). Blocking; call off the UI thread.
	 */
	public static String genSsoUrl(String url, String appid, String appcs) throws Exception
	{
		String rpcid = appid != null ? createService(SsoService.class).genRpcid(appid, appcs)
				: createService(LoginService.class).createRpcSsoLogin(appcs);
		try
		{
			return ParamProviderFactory.getParamProvider().getAppURL() + "/ssologin.do?rpc=" + URLEncoder.encode(rpcid, "UTF-8")
					+ "&url=" + URLEncoder.encode(url, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
