/*
 * Forwards analytics events and schedule settings to HippoConfigAnalytics. init starts that
 * library and sets a static flag. sendEvent sends only after init has run; otherwise it drops the
 * event, and logs an error only when isEnabled reports the switch on.
 */
package com.sydedex.ads.provider;

import android.content.Context;

import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.utils.Logger;
import com.sydedex.remoteanalytics.analytics.HippoConfigAnalytics;

import java.util.Map;

public class HippoAnalyticsProvider extends AnalyticsReporter {


    HippoConfigAnalytics analytics = HippoConfigAnalytics.getInstance();

    /**
     * Static, so one init call covers every instance of this provider.
     */
    private static boolean initialized;

    @Override
    public void onAppResume(Context context) {

    }

    public void init(Context appContext, String appId, String appSecret, String channel) {
        HippoConfigAnalytics.init(appContext, appId, appSecret, channel);
        initialized = true;
        Logger.i("HippoRemoteAnalytics init success: appId=" + appId + ", appSecret=***, channel=" + channel);
    }


    @Override
    public void sendEvent(Context appContext, String eventName, Map<String, String> params) {
        if (initialized) {
            // An empty or null params map sends the event without parameters.
            if (params != null && params.size() >= 1) {
                HippoConfigAnalytics.sendEvent(eventName, params);
            } else {
                HippoConfigAnalytics.sendEvent(eventName);
            }
        } else {
            if (isEnabled()) {
                Logger.e("HippoRemoteAnalytics send event failed. error: initSuccess false.");
            }
        }
    }

    /**
     * Passes type and value on unchanged, whether or not init has run.
     */
    public void schedule(String type, String value) {
        HippoConfigAnalytics.schedule(type, value);
    }

    /**
     * Reads the switch from the singleton held in analytics; sendEvent checks it only to decide
     * whether a dropped event is logged.
     */
    public boolean isEnabled() {
        return analytics.isEnableHippoConfigAnalytics();
    }

    @Override
    public void onAppPause(Context context) {
    }

}
