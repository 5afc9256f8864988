/*
 * Carries one list row's data and its selection flag, with one field for each kind of row content.
 * FileChooserAdapter reads only fileInfo and isSelected. The other fields hold a friend, a member,
 * a dytc, Kmmc, result maps and strings for other kinds of rows. No field is set at construction,
 * so object fields start null and flags start false.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ListViewSelected   implements Serializable{
		private FileChooserAdapter.FileInfo fileInfo;
		/**
		 * Read by FileChooserAdapter on every bind to set the row's checkbox; a change shows on
		 * screen only after the adapter rebinds that row.
		 */
		private boolean isSelected;
		private boolean isOnline;
		private boolean isShowNewMsg;
		private IM_Friend friend;
		private IM_Qun_Member member;
		private Dy_tc dytc;
		private String Kmmc;
		private Map<String, String> mapWxResult;
		private String zfbResult;
		private Map<String, Object> payOrderway;
		/**
		 * tsZsd and tszsd are separate fields, a list and a string, and setting one leaves the
		 * other unchanged.
		 */
		private List<String> tsZsd;
		private String tszsd;
		
		public String getTszsd() {
			return tszsd;
		}

		public void setTszsd(String tszsd) {
			this.tszsd = tszsd;
		}

		public List<String> getTsZsd() {
			return tsZsd;
		}

		public void setTsZsd(List<String> tsZsd) {
			this.tsZsd = tsZsd;
		}

		public String getZfbResult() {
			return zfbResult;
		}

		public void setZfbResult(String zfbResult) {
			this.zfbResult = zfbResult;
		}

		public Map<String, String> getMapWxResult() {
			return mapWxResult;
		}

		public void setMapWxResult(Map<String, String> mapWxResult) {
			this.mapWxResult = mapWxResult;
		}

		public FileChooserAdapter.FileInfo getFileInfo() {
			return fileInfo;
		}

		public Map<String, Object> getPayOrderway() {
			return payOrderway;
		}

		public void setPayOrderway(Map<String, Object> payOrderway) {
			this.payOrderway = payOrderway;
		}

		/**
		 * Must be set before the row reaches FileChooserAdapter, whose getView uses it without a
		 * null check.
		 */
		public void setFileInfo(FileChooserAdapter.FileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		public Dy_tc getDytc() {
			return dytc;
		}

		public void setDytc(Dy_tc dytc) {
			this.dytc = dytc;
		}

		public boolean isShowNewMsg() {
			return isShowNewMsg;
		}

		public void setShowNewMsg(boolean isShowNewMsg) {
			this.isShowNewMsg = isShowNewMsg;
		}

		public boolean isOnline() {
			return isOnline;
		}

		public void setOnline(boolean isOnline) {
			this.isOnline = isOnline;
		}

		public IM_Friend getFriend() {
			return friend;
		}

		public void setFriend(IM_Friend friend) {
			this.friend = friend;
		}

		public IM_Qun_Member getMember() {
			return member;
		}

		public void setMember(IM_Qun_Member member) {
			this.member = member;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public String getKmmc() {
			return Kmmc;
		}

		public void setKmmc(String kmmc) {
			Kmmc = kmmc;
		}
		
	}
