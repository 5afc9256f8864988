/*
 * Static readers for notification-style settings kept in the "znpc_sp" preferences file. Each
 * getter opens the file through the given context and returns the value stored under one of the
 * public key constants. Six of them read booleans that default to false, and one reads a string
 * that defaults to "0".
 */
package com.dortavo.yxx.android.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class DefualSettingUtil {

	/**
	 * These key names must match the ones used wherever the settings are written, or the readers
	 * will only ever see their defaults.
	 */
	public static final String DEFAULTZKTSSTATUS = "defaultZktsStatus";
	public static final String DEFAULTYKTSSTATUS = "defaultYktsStatus";
	public static final String DEFAULTQZQMKTSSTATUS = "defaultQzqmktsStatus";
	public static final String DEFAULTCZTSSTATUS = "defaultCztsStatus";
	public static final String DEFAULTJLXYCDKTSSTATUS = "defaultJlxycdktsStatus";
	public static final String DEFAULTSSYCDKSTATUS = "defaultSsycdktsStatus";
	public static final String DEFAULMTXFETS = "defaultMtxfets";
	
	public static boolean getZktsStatus(Context context){
		// Mode 0 is Context.MODE_PRIVATE, and every getter here opens this same file.
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		// A flag that was never written reads as false, so the matching option starts out off.
		boolean status = sp.getBoolean(DEFAULTZKTSSTATUS, false);
		return status;
	}
	
	public static boolean getYktsStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		boolean status = sp.getBoolean(DEFAULTYKTSSTATUS, false);
		return status;
	}
	
	public static boolean getQzqmktsStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		boolean status = sp.getBoolean(DEFAULTQZQMKTSSTATUS, false);
		return status;
	}
	
	public static boolean getCztsStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		boolean status = sp.getBoolean(DEFAULTCZTSSTATUS, false);
		return status;
	}
	
	public static boolean getJlxycdktsStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		boolean status = sp.getBoolean(DEFAULTJLXYCDKTSSTATUS, false);
		return status;
	}
	
	public static boolean getSsycdktsStatus(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		boolean status = sp.getBoolean(DEFAULTSSYCDKSTATUS, false);
		return status;
	}
	
	public static String getXfeTs(Context context){
		SharedPreferences sp = context.getSharedPreferences("znpc_sp", 0);
		// The value is kept as text, not a number. When it is absent the string "0" is returned,
		// and callers must parse it themselves.
		String xfe = sp.getString(DEFAULMTXFETS, "0");
		return xfe;
	}
	
}
