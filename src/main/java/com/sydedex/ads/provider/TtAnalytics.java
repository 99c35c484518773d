package com.sydedex.ads.provider;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class TtAnalytics extends AnalyticsReporter {
    private static boolean initSuccess = false;

    @Override
    public void onAppResume(Context context) {
    }

    public void init(Context context, String appId, String appName, String channel) {
        // appName is used only in the log line.
        InitConfig config = new InitConfig(appId, channel);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(false);
        AppLog.init(context, config);
        // The flag is static, so one successful init enables event sending for every instance.
        initSuccess = true;
        Logger.i("TTAnalytics init success: appid=" + appId +", appName="+appName+ ", channel=" + channel);
    }

    /**
     * Sends eventName with params as the properties. Before init, the event is logged as an error and
     * dropped; no queue keeps it.
     */
    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> params) {
        if (initSuccess) {
            JSONObject json = new JSONObject(params);
            Logger.v("TTAnalytics sendCustomEvent event: " + eventName + " uploadParam: " + json);
            AppLog.onEventV3(eventName, json);
        } else {
            Logger.e("ttAnalytics send event error:initSuccess is false!");
        }
    }

    @Override
    public void onAppPause(Context context) {
    }
}
