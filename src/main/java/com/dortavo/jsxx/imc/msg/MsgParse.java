package com.dortavo.jsxx.imc.msg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message body: {"nr":[part,...]} (parts: see NrObject). A body that is not this JSON (for
 * example plain text from another XMPP client) reads as one text part. A body set with setBody is
 * returned verbatim by getBody until a part is added.
 */
public class MsgParse {
	static final String TEXT = "T";
	/** Mentions and receipts addressed to everybody carry one of these in "jsz". */
	static final String ALL = "yxx_all", ALL2 = "~all";

	private final List<NrObject> parts = new ArrayList<NrObject>();
	private String body;
	private String id;

	/** Adds a text part. */
	public void add(String text) {
		NrObject n = new NrObject(TEXT, null);
		n.setDesc(text);
		add(n);
	}

	public void add(NrObject nr) {
		parts.add(nr);
		body = null;
	}

	public List<NrObject> list() {
		return parts;
	}

	public String getBody() {
		if (body == null) {
			try {
				JSONArray a = new JSONArray();
				for (NrObject n : parts) {
					a.put(n.toJson());
				}
				body = new JSONObject().put("nr", a).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return body;
	}

	public void setBody(String body) {
		parts.clear();
		this.body = body;
		if (body == null) {
			return;
		}
		JSONArray a = null;
		String s = body.trim();
		if (s.startsWith("{")) {
			try {
				a = new JSONObject(s).optJSONArray("nr");
			} catch (JSONException e) {
				a = null;
			}
		}
		if (a == null) {
			NrObject n = new NrObject(TEXT, null);
			n.setDesc(body);
			parts.add(n);
			return;
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				parts.add(NrObject.fromJson(o));
			}
		}
	}

	/** The packet id the message was sent with. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** True when a part is addressed ("jsz") to somebody other than userid and not to all. */
	public boolean limitedJsz(String userid) {
		for (NrObject n : parts) {
			String jsz = n.getParam("jsz");
			if (jsz != null && jsz.length() > 0 && !jsz.equalsIgnoreCase(userid)
					&& !ALL.equalsIgnoreCase(jsz) && !ALL2.equalsIgnoreCase(jsz)) {
				return true;
			}
		}
		return false;
	}

	static boolean isText(String id) {
		return TEXT.equals(id);
	}
}
