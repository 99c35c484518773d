/*
 * Forwards analytics to Umeng. init configures UMConfigure, turns on automatic page collection and
 * sets a static flag. sendEvent forwards events only after that flag is set. onAppResume and
 * onAppPause pass lifecycle changes to MobclickAgent. getDeviceInfo reads the device id and MAC
 * address, which are used only for the init log line.
 */
package com.sydedex.ads.provider;

import android.content.Context;
import android.util.Log;

import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;

public class UmengAnalytics extends AnalyticsReporter {
    /**
     * Static, so an init on any instance enables sendEvent for all instances; nothing resets it to
     * false.
     */
    private static boolean initSuccess = false;

    public static String[] getDeviceInfo(Context context) {
        // Index 0 holds the device id and index 1 the MAC; both stay null when context is null or
        // a lookup throws, because the exception is caught and ignored.
        String[] deviceInfo = new String[2];

        try {
            if (context != null) {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }
        } catch (Exception e) {
        }

        return deviceInfo;
    }

    @Override
    public void onAppResume(Context context) {
        MobclickAgent.onResume(context);
        Logger.d("UmengAnalytics onAppResume");
    }

    public void init(Context context, String appId, String appName, String channel) {
        UMConfigure.init(context, appId, channel, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Set only after both configuration calls return, so if UMConfigure.init throws, events
        // keep being dropped.
        initSuccess = true;
        String[] deviceInfo = getDeviceInfo(context);
        // Null entries from getDeviceInfo are printed as "null" inside the logged device info.
        if (deviceInfo != null && deviceInfo.length > 1) {
            Log.i("hippo_sdk", "UmengAnalticsImpl init success: appId=" + appId + ", appName=" + appName + ", channel=" + channel + "\nUmeng device_info:\n{\"device_id\":\"" + deviceInfo[0] + "\",\"mac\":\"" + deviceInfo[1] + "\"}");
        } else {
            Logger.w("UmengAnalticsImpl init success but UmengAnalticsImpl getTestDeviceInfo error: testDeviceInfo is null or testDeviceInfo.length <= 1");
        }

    }

    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> params) {
        if (initSuccess) {
            // A null or empty map uses the overload without parameters; for example, an empty map
            // sends only eventName.
            if (params != null && params.size() >= 1) {
                Logger.v("UmengAnalytics sendCustomEvent event：" + eventName + "  param: " + params);
                MobclickAgent.onEvent(context, eventName, params);
            } else {
                Logger.d("UmengAnalytics sendCustomEvent no param event：" + eventName);
                MobclickAgent.onEvent(context, eventName);
            }
        } else {
            Logger.e("umeng send event error: initSuccess is false!");
        }
    }

    @Override
    public void onAppPause(Context context) {
        // Paired with the onResume call in onAppResume for session tracking.
        MobclickAgent.onPause(context);
        Logger.d("UmengAnalytics onAppPause");
    }
}
