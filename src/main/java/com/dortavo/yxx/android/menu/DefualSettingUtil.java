/*
 * Reads user settings from the private SharedPreferences file named znpc_sp; each getter opens
 * that file by name and looks up one key. Six getters return boolean flags that default to false
 * when the key is absent, and getXfeTs returns a string that defaults to "0".
 */
package com.dortavo.yxx.android.menu;

import android.content.Context;
import android.content.SharedPreferences;

public class DefualSettingUtil {
    /**
     * Key names in znpc_sp. Whatever writes these settings must use these exact strings for the
     * getters to see the values.
     */
    public final static String DEFAULTZKTSSTATUS = "defaultZktsStatus";
    public final static String DEFAULTYKTSSTATUS = "defaultYktsStatus";
    public final static String DEFAULTQZQMKTSSTATUS = "defaultQzqmktsStatus";
    public final static String DEFAULTCZTSSTATUS = "defaultCztsStatus";
    public final static String DEFAULTJLXYCDKTSSTATUS = "defaultJlxycdktsStatus";
    public final static String DEFAULTSSYCDKSTATUS = "defaultSsycdktsStatus";
    public final static String DEFAULMTXFETS = "defaultMtxfets";

    public static boolean getZktsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTZKTSSTATUS, false);
    }

    public static boolean getYktsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTYKTSSTATUS, false);
    }

    public static boolean getQzqmktsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTQZQMKTSSTATUS, false);
    }

    public static boolean getCztsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTCZTSSTATUS, false);
    }

    public static boolean getJlxycdktsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTJLXYCDKTSSTATUS, false);
    }

    public static boolean getSsycdktsStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(DEFAULTSSYCDKSTATUS, false);
    }

    /**
     * Returns the stored string as it is, without parsing. A missing key yields the string "0",
     * not a number.
     */
    public static String getXfeTs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("znpc_sp",
                Context.MODE_PRIVATE);
        return preferences.getString(DEFAULMTXFETS, "0");
    }
}
