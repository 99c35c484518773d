// Stand-in for the Xiaomi Mimo ad SDK (see the class comment).
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

import standin.AdStandIn;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's entry point. init with an empty or null app id fails
 * (onSdkInitFailed); any other app id succeeds: the SDK is ready and onSdkInitSuccess follows, posted to the main
 * looper, so isSdkReady() is false until then. The stand-in has no background update to switch off. The Mimo stand-ins serve placeholder ads (see ad.AdWorkerFactory).
 */
public class MimoSdk {

    private static boolean ready;

    public static boolean isSdkReady() {
        return ready;
    }

    public static void setEnableUpdate(boolean enable) {
    }

    public static void init(Context context, final String appId, String appKey, String appToken, final IMimoSdkListener listener) {
        AdStandIn.post(() -> {
            ready = !TextUtils.isEmpty(appId);
            if (ready) {
                listener.onSdkInitSuccess();
            } else {
                listener.onSdkInitFailed();
            }
        });
    }
}
