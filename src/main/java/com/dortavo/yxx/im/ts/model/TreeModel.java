package com.dortavo.yxx.im.ts.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 通知接收者树的一个节点。
 */
public class TreeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;// 显示名
	private List<TreeModel> children;// 下级，叶子为 null

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<TreeModel> getChildren() {
		return children;
	}

	public void setChildren(List<TreeModel> children) {
		this.children = children;
	}
}
