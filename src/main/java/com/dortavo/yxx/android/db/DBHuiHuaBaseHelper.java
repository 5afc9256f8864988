/*
 * Declares an empty class with no fields or methods, so it holds no state or behaviour.
 */
package com.dortavo.yxx.android.db;

public class DBHuiHuaBaseHelper {
}
