/*
 * Seeds built-in entries into a remote-config map: the app install timestamp, the first app
 * version and the SDK version code, all stored as strings.
 */
package com.sydedex.remoteanalytics.remoteConfig;

import android.content.Context;

import com.sydedex.remoteanalytics.constant.ConstantConfig;
import com.sydedex.remoteanalytics.util.AppUtil;

import java.util.Map;

//用于 Remote Config内部定义/初始化 一些内置变量
public class ConstantDefaults {
    public void constantDefaults(Context context, Map<String, String> oldMap) {
        // The SDK version key acts as a marker. Once it is present, later calls leave the map
        // unchanged, so the install values are written only once for a given map.
        if (oldMap.get("__sdk_version_code__") == null) {
            long appInstallTimestamp = AppUtil.getAppInstallTimeStamp(context);
            String installTimestampString = String.valueOf(appInstallTimestamp);
            oldMap.put("__user_installed_at__", installTimestampString);  //app 安装的时间

            String firstAppVersion = AppUtil.getFirstAppVersion(context);
            oldMap.put("__user_installed_av__", firstAppVersion);

            oldMap.put("__sdk_version_code__", String.valueOf(ConstantConfig.HIPPO_SDK_VERSION_CODE));  //SDK版本号

        }
    }
}
