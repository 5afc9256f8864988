/*
 * Typed view over AppParam entries that describe an app launch link. The setters and getters share
 * fixed keys in the inherited map, and toAndroidScheme turns the stored scheme and path plus
 * caller-given pairs into a URI with URL-encoded values.
 */
package eb.sso.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Appcs extends AppParam
{
	private static final long serialVersionUID = 1L;
	public static final String KEY_SCHEME = "schema";
	public static final String KEY_PATH = "path";
	public static final String KEY_ROOTWEB = "isRootWeb";
	public static final String KEY_H5URL = "h5url";
	public static final String KEY_MC = "mc";

	public static final String KEY_RPCID = "rpcid"; // 单点ID
	public static final String KEY_APPURL = "appurl"; // 应用地址
	public static final String KEY_TOKEN = "token"; // 用户token

	public void setScheme(String scheme)
	{
		this.put(KEY_SCHEME, scheme);
	}

	public String getScheme()
	{
		return this.get(KEY_SCHEME);
	}

	public void setPath(String path)
	{
		this.put(KEY_PATH, path);
	}

	public String getPath()
	{
		return this.get(KEY_PATH);
	}

	public void setRootWeb(boolean isRootWeb)
	{
		this.putBoolean(KEY_ROOTWEB, isRootWeb);
	}

	public boolean isRootWeb()
	{
		return this.getBoolean(KEY_ROOTWEB);
	}

	public void setMc(String mc)
	{
		this.put(KEY_MC, mc);
	}

	public String getMc()
	{
		return this.get(KEY_MC);
	}

	public void setH5url(String h5url)
	{
		this.put(KEY_H5URL, h5url);
	}

	public String getH5url()
	{
		return this.get(KEY_H5URL);
	}

	public void setToken(String token)
	{
		this.put(KEY_TOKEN, token);
	}

	public String getToken()
	{
		return this.get(KEY_TOKEN);
	}

	// args are key/value pairs: scheme://path?k1=v1&k2=v2
	public String toAndroidScheme(String... args)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getScheme()).append("://").append(this.getPath()).append("?");

		if (args == null || args.length == 0)
			return sb.toString();

		for (int i = 0; i < args.length; i += 2)
		{
			sb.append(args[i]).append("=").append(encodeValue(args[i + 1]));
			// Adds & only before another pair: with four args, i=0 gives 0<2 and appends it, and
			// i=2 gives 2<2 and stops.
			if (i < args.length - 2)
				sb.append("&");
		}
		return sb.toString();
	}

	public String toAndroidScheme(String rpcid, String appurl)
	{
		return toAndroidScheme(KEY_RPCID, rpcid, KEY_APPURL, appurl);
	}

	static String encodeValue(String value)
	{
		try
		{
			// URLEncoder writes spaces as +, and the replace turns them into %20; a null value is
			// encoded as the text null.
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args)
	{
		Appcs cs = new Appcs();
		cs.setScheme("testapp");
		cs.setPath("testpath");

		String str = cs.toJson();

		System.out.println(str);

		cs.clear();
		cs.init(str);
		System.out.println(cs.toAndroidScheme("rpcid", "kkkkkkkk", "key2", "value2", "appurl", "http://demo.example:8001/res"));
		System.out.println(cs.toAndroidScheme("kkkkkkkk", "http://demo.example:8001/res"));
	}

}
