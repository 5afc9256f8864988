package com.dortavo.jsxx.imc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A push notice. Its body (the XMPP message body sent by system@domain, the history "content" and
 * the local "msgcenter") is JSON: {"ty":category,"title":..,"nr":text/HTML,"des":summary,
 * "url":target URL,"target":"web" (opened as a web page; absent = the app's screen for it),"sys":system kind (ty 0 only),
 * "t":push time in ms,"p":{param:value}}; members that are not set are left out. id, status,
 * opertatus, readTime and sj are bookkeeping and not part of the body.
 */
public class PushMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String body = "{}";
	private transient JSONObject json;
	private short status;
	private short opertatus;
	private Timestamp readTime;
	private Timestamp sj;

	private JSONObject json() {
		if (json == null) {
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				// not JSON: plain information text
				json = new JSONObject();
				try {
					json.put("nr", body);
				} catch (JSONException x) {
					// cannot happen for a String value
				}
			}
		}
		return json;
	}

	private void put(String name, Object value) {
		try {
			JSONObject j = json();
			if (value == null) j.remove(name); else j.put(name, value);
			body = j.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String str(String name) {
		return json().has(name) ? json().optString(name) : null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body == null ? "{}" : body;
		this.json = null;
	}

	public int getTy() {
		return json().optInt("ty", 0);
	}

	public void setTy(int ty) {
		put("ty", ty);
	}

	public String getTitle() {
		return str("title");
	}

	public void setTitle(String title) {
		put("title", title);
	}

	public String getNr() {
		return str("nr");
	}

	public void setNr(String nr) {
		put("nr", nr);
	}

	public String getDes() {
		return str("des");
	}

	public void setDes(String des) {
		put("des", des);
	}

	public String getUrl() {
		return str("url");
	}

	public void setUrl(String url) {
		put("url", url);
	}

	public boolean isTargetWeb() {
		return "web".equals(str("target"));
	}

	/** A tap opens the notice in the app: its screen, or the web page getUrl() when isTargetWeb(). */
	public boolean isTargetActivity() {
		return true;
	}

	/** true: a tap opens getUrl() in a web page; false: an in-app screen. */
	public void setTargetWeb(boolean web) {
		put("target", web ? "web" : null);
	}

	/** The kind of a system message (see SysMsg). */
	public String getSysType() {
		return str("sys");
	}

	public void setSysType(String type) {
		put("sys", type);
	}

	public boolean isSysMessage() {
		return getTy() == 0;
	}

	/** Improvement or review task (ty 21, 22). */
	public boolean isRw() {
		int ty = getTy();
		return ty == 21 || ty == 22;
	}

	public String getParam(String name) {
		JSONObject p = json().optJSONObject("p");
		return p == null || !p.has(name) ? null : p.optString(name);
	}

	public void addParam(String name, String value) {
		try {
			JSONObject p = json().optJSONObject("p");
			if (p == null) p = new JSONObject();
			p.put(name, value);
			put("p", p);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Timestamp getPushTime() {
		long t = json().optLong("t", 0);
		return t > 0 ? new Timestamp(t) : null;
	}

	public void setPushTime(Timestamp pushTime) {
		put("t", pushTime == null ? null : Long.valueOf(pushTime.getTime()));
	}

	/** 6 new, 7 listed (seen in a list). */
	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	/**
	 * Read as the server records it (a read time is known). The local status 7 only means the
	 * notice was listed, so a listed notice is still reported read when it is opened.
	 */
	public boolean isRead() {
		return readTime != null;
	}

	/** 0 pending, 1 agreed, 2 refused. */
	public short getOpertatus() {
		return opertatus;
	}

	public void setOpertatus(short opertatus) {
		this.opertatus = opertatus;
	}

	public Timestamp getReadTime() {
		return readTime;
	}

	public void setReadTime(Timestamp readTime) {
		this.readTime = readTime;
	}

	/** Receive time as "yyyy-MM-dd HH:mm:ss", or null. */
	public String getSj() {
		return sj == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sj);
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	public void setSj(String sj) {
		try {
			this.sj = sj == null || sj.isEmpty() ? null : Timestamp.valueOf(sj);
		} catch (IllegalArgumentException e) {
			this.sj = null;
		}
	}
}
