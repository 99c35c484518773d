package com.sydedex.remoteanalytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydedex.ads.utils.Logger;

public class AppUtil {

    private static final String PREFS = "hippo_remote_app";
    private static final String KEY_FIRST_VERSION = "first_app_version";

    /**
     * First install time of this app in milliseconds; 0 when it can't be read.
     */
    public static long getAppInstallTimeStamp(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch and is kept across updates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            Logger.e("getAppInstallTimeStamp failed: " + e.getMessage());
            // 0 stands for "unknown".
            return 0;
        }
    }

    /**
     * The app version name seen on the first call, stored then and returned ever after.
     */
    public static String getFirstAppVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String version = prefs.getString(KEY_FIRST_VERSION, null);
        // Only null means nothing is stored yet. A stored "" counts as stored and is returned as
        // is.
        if (version == null) {
            version = com.sydedex.ads.utils.AppUtil.getAppPkgInfo(context).versionName;
            // versionName may be null. Storing "" instead keeps later calls from reading the
            // package again.
            version = version == null ? "" : version;
            prefs.edit().putString(KEY_FIRST_VERSION, version).apply();
        }
        return version;
    }
}
