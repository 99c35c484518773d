package com.sydedex.ads.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Package info of this app; never null (an unreadable entry gives one with only the package
     * name and an empty version name).
     */
    public static PackageInfo getAppPkgInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers never need a null check. Fields not set here keep their defaults, e.g.
            // versionCode 0.
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            info.versionName = "";
            return info;
        }
    }
}
