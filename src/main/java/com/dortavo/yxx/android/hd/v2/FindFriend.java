/*
 * Serializable holder for an id, two strings, a short type code and three lists with different
 * element types (Tksbj, TTeachBjSet, Friend_xs); nothing here ties the type code to which list is
 * filled, and every getter returns exactly what the matching setter stored.
 */
package com.dortavo.yxx.android.hd.v2;

import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.io.Serializable;

import java.util.List;

public class FindFriend implements Serializable {
	/**
	 * Values meant for the type field; setType accepts any short and does not check it against
	 * these three.
	 */
	public static final short TYPE_JS = 0;
	public static final short TYPE_XS = 1;
	public static final short TYPE_JZ = 2;
	private static final long serialVersionUID = 1L;
	private String id;
	private String Xx;
	private String xm;
	private short type;
	private List<Tksbj> xsBj;
	private List<TTeachBjSet> jsBj;
	public List<TTeachBjSet> getJsBj() {
		return jsBj;
	}
	public void setJsBj(List<TTeachBjSet> jsBj) {
		this.jsBj = jsBj;
	}
	public List<Tksbj> getXsBj() {
		return xsBj;
	}
	public void setXsBj(List<Tksbj> xsBj) {
		this.xsBj = xsBj;
	}
	public List<Friend_xs> getJzXs() {
		return jzXs;
	}
	public void setJzXs(List<Friend_xs> jzXs) {
		this.jzXs = jzXs;
	}
	/**
	 * Package-private, unlike the other fields, so code in this package can reach it without going
	 * through the accessors above.
	 */
	List<Friend_xs> jzXs;
	public String getXx() {
		return Xx;
	}
	public void setXx(String xx) {
		Xx = xx;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getXm() {
		return xm;
	}
	public void setXm(String xm) {
		this.xm = xm;
	}
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	
}
