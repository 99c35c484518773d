// Stand-in for the Douyin open API factory. The answers come from the device's PackageManager:
// Douyin (package com.ss.android.ugc.aweme) is installed when the package is known, and supports
// sharing when it has an activity for ACTION_SEND of video/*.
package com.bytedance.sdk.account.open.aweme.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;

public class TTOpenApiFactory {

    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    public static TTOpenApi create(Context context) {
        final PackageManager pm = context.getPackageManager();
        return new TTOpenApi() {
            @Override
            public boolean isAppInstalled() {
                try {
                    pm.getPackageInfo(DOUYIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("TTOpenApi", DOUYIN_PACKAGE + " is not installed");
                    return false;
                }
            }

            @Override
            public boolean isAppSupportShare() {
                Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(DOUYIN_PACKAGE);
                return !pm.queryIntentActivities(send, 0).isEmpty();
            }
        };
    }
}
