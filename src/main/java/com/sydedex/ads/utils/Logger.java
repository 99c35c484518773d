/*
 * Wraps android.util.Log under the fixed tag hippo_sdk for the d, e, v, i and w levels. Each call
 * writes only while the static isDebug flag is true. The flag starts false, so nothing is logged
 * until a caller switches it on.
 */
package com.sydedex.ads.utils;

import android.util.Log;

public class Logger {

    public static final String TAG = "hippo_sdk";

    // true 表示输出日志
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Goes through d, so it is gated by isDebug twice and logs at debug level.
     */
    public static void currentThread() {
        if (isDebug) {
            Logger.d("The current thread is " + Thread.currentThread().getName());
        }
    }

}
