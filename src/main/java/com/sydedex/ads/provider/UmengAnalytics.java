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
    private static boolean initSuccess = false;

    /**
     * Always returns a 2-element array. An entry stays null when context is null or when a lookup
     * throws, because the exception is swallowed.
     */
    public static String[] getDeviceInfo(Context context) {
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

    public void init(Context context, String adName, String appId, String key) {
        // The 1 passed here is the device type, and the null means no push secret is given.
        UMConfigure.init(context, adName, key, 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        initSuccess = true;
        String[] deviceInfo = getDeviceInfo(context);
        // This check always passes because the array always has length 2, so the else branch is
        // never taken.
        if (deviceInfo != null && deviceInfo.length > 1) {
            Log.i("hippo_sdk", "UmengAnalticsImpl init success: appId=" + adName + ", appName=" + appId + ", channel=" + key + "\nUmeng device_info:\n{\"device_id\":\"" + deviceInfo[0] + "\",\"mac\":\"" + deviceInfo[1] + "\"}");
        } else {
            Logger.w("UmengAnalticsImpl init success but UmengAnalticsImpl getTestDeviceInfo error: testDeviceInfo is null or testDeviceInfo.length <= 1");
        }

    }

    @Override
    public void sendEvent(Context context, String s, Map<String, String> map) {
        // Events are dropped until the 4-argument init has run.
        if (initSuccess) {
            // Both a null map and an empty map send the event without attributes.
            if (map != null && map.size() >= 1) {
                Logger.v("UmengAnalytics sendCustomEvent event：" + s + "  param: " + map);
                MobclickAgent.onEvent(context, s, map);
            } else {
                Logger.d("UmengAnalytics sendCustomEvent no param event：" + s);
                MobclickAgent.onEvent(context, s);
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
