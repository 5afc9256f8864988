/*
 * Keeps string settings in a map and moves them to and from flat one-level JSON-like text. The
 * typed helpers store booleans as "1"/"0" and ints as decimal text in the same entries, so init
 * fills what the getters read and toJson writes back.
 */
package eb.sso.service;

import eb.pub.Utils;

import java.util.HashMap;
import java.util.Iterator;

public class AppParam extends HashMap<String, String>
{

	private static final long serialVersionUID = 1L;

	/**
	 * Only "1" or "true" are true; a missing key or any other text is false.
	 */
	public boolean getBoolean(String key)
	{
		String s = this.get(key);
		if ("1".equals(s) || "true".equals(s))
			return true;

		return false;
	}

	public void putBoolean(String key, boolean flag)
	{
		this.put(key, flag ? "1" : "0");

	}

	public void pubInt(String key, int value)
	{
		this.put(key, String.valueOf(value));
	}

	/**
	 * A missing key gives 0; non-numeric text throws NumberFormatException.
	 */
	public int getInt(String key)
	{
		String s = this.get(key);
		if (s == null)
			return 0;
		else
			return Integer.parseInt(s);
	}

	public void init(String param)
	{
		if (Utils.isEmpty(param))
			return;

		// {"utys":"1,2","qxh":"1000"}
		String json = param;
		if (json.startsWith("{") && json.endsWith("}"))
		{
			json = json.substring(1, json.length() - 1);
			// Splitting on the quote-comma-quote separator keeps commas inside values.
			// {"utys":"1,2","qxh":"1000"} gives pairs "utys":"1,2 and qxh":"1000", which the steps
			// below turn into utys=1,2 and qxh=1000.
			String[] pairs = json.split("\",\"");
			for (String pair : pairs)
			{
				int idx = pair.indexOf(":");
				if (idx <= 0)
				{
					System.out.println("非法:" + pair);
					continue;
				}

				int kstart = 0;
				if (pair.startsWith("\""))
					kstart = 1;
				String key = pair.substring(kstart, idx - 1);

				String v = pair.substring(idx + 2);
				if (v.endsWith("\""))
					v = v.substring(0, v.length() - 1);
				this.put(key, v);
			}
		}
		else
		{
			System.out.println("格式非法: " + json);
		}

	}

	public String toJson()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Pairs come out in HashMap iteration order, not insertion order.
		Iterator<String> iter = this.keySet().iterator();
		while (iter.hasNext())
		{
			String k = iter.next();
			String v = this.get(k);
			sb.append("\"").append(k).append("\":").append("\"").append(v).append("\"");
			if (iter.hasNext())
				sb.append(",");
		}
		sb.append("}");
		return sb.toString();
	}

	public static void main(String[] args)
	{
		String param = "{\"utys\":\"1,2,3\",\"qxh\":\"1111\"}";

		AppParam ap = new AppParam();
		ap.init(param);
		System.out.println(ap.get("utys"));
		System.out.println(ap.get("qxh"));
		System.out.println(ap.toJson());

	}
}
