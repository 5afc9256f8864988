/*
 * Handles group-chat mentions in two steps. onActiviyResultBack stores a picked member in the
 * static name-to-id map and types the name into the input box. Later, the static patternAt uses
 * that map to turn the names still in the outgoing text into NrAt parts. Because the map is
 * static, picks made through any instance are visible to patternAt, and a member must have been
 * picked before patternAt can resolve it.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item.at;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 群聊里的 @：选中成员后把名字插入输入框，发送时给被 @ 的成员各加一个 NrAt 段，后面是原文。
 */
public class AtUtils {

	/** 选过的成员：名字（不带 @）→ 用户id。AtQunMemberActivity 返回的 "map" 列表里是名字，靠它换成 id。 */
	private static final Map<String, String> NAME_CID = new HashMap<String, String>();

	private final EditText editText;

	public AtUtils(Context context, EditText editText) {
		this.editText = editText;
	}

	/**
	 * AtQunMemberActivity 的返回：extra "cid"（id）和 "name"（"@名字 "）。输入框里已有刚输入的 "@"，只补上名字。
	 */
	public void onActiviyResultBack(Intent data, Map<String, String> cidNameMap) {
		if (data == null) {
			return;
		}
		String cid = data.getStringExtra(AtQunMemberActivity.KEY_CID);
		String name = data.getStringExtra(AtQunMemberActivity.KEY_NAME);
		if (cid == null || name == null) {
			return;
		}
		// Trimming drops the trailing space of "@abc ". With the leading "@" removed, the key is
		// "abc", which is the name patternAt later matches.
		cid = cid.trim();
		String plain = name.trim();
		if (plain.startsWith("@")) {
			plain = plain.substring(1);
		}
		NAME_CID.put(plain, cid);
		cidNameMap.put(cid, plain);
		Editable text = editText.getText();
		// getSelectionStart can be -1 when there is no selection, so it is clamped to 0.
		int pos = Math.max(0, editText.getSelectionStart());
		String insert = plain + " ";
		// The "@" or full-width "＠" typed to open the picker is reused. At position 0, or after
		// any other character, one is added, so "abc" goes in as "@abc ".
		if (pos == 0 || (text.charAt(pos - 1) != '@' && text.charAt(pos - 1) != '＠')) {
			insert = "@" + insert;
		}
		text.insert(pos, insert);
	}

	/**
	 * 消息体：text 中以 "@名字" 出现的、选过的成员（cids 中的名字或 id）各一个 NrAt，再加原文。没提到的不算。
	 */
	public static MsgParse patternAt(String text, ArrayList<String> cids) {
		// text must not be null. The result is one NrAt per mentioned member in cids order, then
		// the whole text as the last part.
		MsgParse mp = new MsgParse();
		Set<String> done = new LinkedHashSet<String>();
		if (cids != null) {
			for (String c : cids) {
				if (c == null || c.trim().length() == 0) {
					continue;
				}
				String key = c.trim();
				String cid = NAME_CID.get(key);
				String name = key;
				if (cid == null) {
					// 也可能直接是 id
					for (Map.Entry<String, String> e : NAME_CID.entrySet()) {
						if (e.getValue().equals(key)) {
							cid = key;
							name = e.getKey();
						}
					}
				}
				if (cid == null) {
					continue;
				}
				// done holds ids already added. Example: text "@abc hi" with cids ["abc", "u1"]
				// and abc→u1 yields a single NrAt(u1) with desc "@abc".
				if ((text.contains("@" + name) || text.contains("＠" + name)) && done.add(cid)) {
					NrAt at = new NrAt(cid);
					at.setDesc("@" + name);
					mp.add(at);
				}
			}
		}
		mp.add(text);
		return mp;
	}
}
