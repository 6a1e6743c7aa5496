/*
 * Thin wrappers over android.util.Log. d, w and e pass tag and message through, while markSuccess
 * and markFail write timing lines under the fixed tag PaymentStat, such as "auth success in
 * 120ms".
 */
package com.brivovia.payment.lib.logger;

import android.util.Log;

public class Logs {
    private static final String statTag = "PaymentStat";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void markSuccess(String key, long millis) {
        Log.i(statTag, key + " success in " + millis + "ms");
    }

    public static void markFail(String key, String reason, long millis) {
        Log.w(statTag, key + " fail (" + reason + ") in " + millis + "ms");
    }

    public static void logDetail(String tag, String title, String detail) {
        Log.i(tag, title + ": " + detail);
    }
}
