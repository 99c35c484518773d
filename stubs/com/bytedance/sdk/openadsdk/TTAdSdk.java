// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ByteDance ad SDK entry point: init keeps the config and hands out the ad manager.
 * Like the rest of this package it serves placeholder ads: an empty or null code id is unknown and answers with
 * the error callback, any other id is served. Callbacks are posted to the main looper (see standin.AdStandIn).
 */
public class TTAdSdk {

    public static TTAdManager init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init appId=" + config.appId + ", appName=" + config.appName);
        return new TTAdManager();
    }
}
