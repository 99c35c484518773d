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
     * When channel is null or empty, "_default_" is used in its place. Here appId is the value passed
     * as the app key.
     */
    public void init(Context context, String appId, String appName, String channel) {
        if (channel == null || "".equals(channel)) {
            channel = "_default_";
        }
        Tracking.initWithKeyAndChannelId(context, appId, channel);
        // Set to true with no check on what Tracking returns, and nothing in this class ever reads
        // it.
        initSuccess = true;
        Logger.i("RecloudAnalytics init success: appid=" + appId + ", appName=" + appName + ", channel=" + channel);
    }

    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> params) {

    }

    @Override
    public void onAppPause(Context context) {
        Logger.d("RecloudAnalytics onAppPause");
    }
}
