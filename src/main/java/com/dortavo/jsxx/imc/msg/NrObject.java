package com.dortavo.jsxx.imc.msg;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One part of a message body. JSON form (only the members that are set):
 * {"id":type tag,"href":object id / path / mentioned user,"desc":text,"len":bytes,"p":{name:value}}.
 * Type tags: "T" text, "AT" mention, "IMG", "SND", "VID", "FILE", "SYS", "SYSFILE", "APPR", "OAS".
 */
public class NrObject {
	private String id;
	private String href;
	private String desc;
	private Integer length;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public NrObject() {
	}

	protected NrObject(String id, String href) {
		this.id = id;
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	/** The parameter as a number, or null when it is absent or not a number. */
	public Integer getInt(String name) {
		try {
			String v = params.get(name);
			return v == null ? null : Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void removeParam(String name) {
		params.remove(name);
	}

	public void copyTo(NrObject to) {
		to.id = id;
		to.href = href;
		to.desc = desc;
		to.length = length;
		to.params.clear();
		to.params.putAll(params);
	}

	/** The body of a message that holds only this part. */
	public String getBody() {
		MsgParse mp = new MsgParse();
		mp.add(this);
		return mp.getBody();
	}

	JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", id);
		if (href != null) o.put("href", href);
		if (desc != null) o.put("desc", desc);
		if (length != null) o.put("len", length.intValue());
		if (!params.isEmpty()) o.put("p", new JSONObject(params));
		return o;
	}

	static NrObject fromJson(JSONObject o) {
		NrObject n = new NrObject(o.optString("id", MsgParse.TEXT), o.has("href") ? o.optString("href") : null);
		n.desc = o.has("desc") ? o.optString("desc") : null;
		if (o.has("len")) n.length = o.optInt("len");
		JSONObject p = o.optJSONObject("p");
		if (p != null) {
			Iterator<String> keys = p.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				n.params.put(k, p.optString(k));
			}
		}
		return n;
	}
}
