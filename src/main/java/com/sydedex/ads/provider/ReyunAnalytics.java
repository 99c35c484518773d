package com.sydedex.ads.provider;

import android.content.Context;

import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.utils.Logger;
import com.reyun.tracking.sdk.Tracking;

import java.util.Map;

public class ReyunAnalytics extends AnalyticsReporter {
    private static boolean initSuccess = false;

    /**
     * Only logs a message; this call does no setup.
     */
    @Override
    public void onAppResume(Context context) {
        Logger.d("RecloudAnalytics onAppResume");
    }

    /**
     * When key is null or empty, "_default_" is used in its place. Here adName is the value passed
     * as the app key, and key is passed as the channel.
     */
    public void init(Context context, String adName, String appId, String key) {
        if (key == null || "".equals(key)) {
            key = "_default_";
        }
        Tracking.initWithKeyAndChannelId(context, adName, key);
        // Set to true with no check on what Tracking returns, and nothing in this class ever reads
        // it.
        initSuccess = true;
        Logger.i("RecloudAnalytics init success: appid=" + adName + ", appName=" + appId + ", channel=" + key);
    }

    @Override
    public void sendEvent(Context context, String s, Map<String, String> map) {

    }

    @Override
    public void onAppPause(Context context) {
        Logger.d("RecloudAnalytics onAppPause");
    }
}
