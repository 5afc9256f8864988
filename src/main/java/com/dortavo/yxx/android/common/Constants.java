/*
 * Fixed process-name strings for the app process and the IM service process.
 */
package com.dortavo.yxx.android.common;

public class Constants
{
    public static final String IM_SERVICE_PROCESS_NAME = "com.dortavo.jsxx.imc.android" +
            ".IMService";
    public static final String APP_PROCESS_NAME = "com.dortavo.yxx.android";
}
