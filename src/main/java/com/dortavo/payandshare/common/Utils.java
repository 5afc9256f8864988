/*
 * Null-or-empty check for strings; whitespace-only text counts as non-empty.
 */
package com.dortavo.payandshare.common;

/**
 * 支付、分享模块的通用工具
 */
public class Utils {

	/** null 或空串 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
