/*
 * Starts the TurboAgent SDK with the app's id, name and channel, and reports the app as active.
 * init builds the TurboConfig. onAppResume calls TurboAgent.onAppActive only on its first call for
 * each instance.
 */
package com.sydedex.ads.provider;

import android.content.Context;

import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.utils.Logger;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.Map;

public class KsAnalyticsProvider extends AnalyticsReporter {

    /**
     * Counts calls to onAppResume on this instance. Only the first one reports the app as
     * active.
     */
    private int resumeCount = 0;

    @Override
    public void onAppResume(Context context) {
        // The count is per instance, so a second instance starts at zero and would report active
        // again.
        if (resumeCount == 0) {
            TurboAgent.onAppActive();
            Logger.d("KsAnalytics onAppResume, call onAppActive.");
        }
        resumeCount++;
    }

    /**
     * Each argument goes into the TurboConfig unchanged; nothing here checks for null or empty
     * values.
     */
    public void init(Context appContext, String appId, String appName, String channel) {
        // Debug is always turned on.
        TurboAgent.init(TurboConfig
                .TurboConfigBuilder
                .create(appContext)
                .setAppId(appId)
                .setAppName(appName)
                .setAppChannel(channel)
                .setEnableDebug(true)
                .build());
        Logger.i("KsAnalytics init success: appid=" + appId + ", appName=" + appName + ", channel=" + channel);
    }

    @Override
    public void sendEvent(Context appContext, String eventName, Map<String, String> params) {

    }

    @Override
    public void onAppPause(Context context) {

    }

}
