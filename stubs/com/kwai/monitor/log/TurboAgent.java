// Stand-in for the Kuaishou monitor SDK (TurboAgent): init and the app-active report are written
// to the log under the tag "TurboAgent"; an app-active report before init is dropped.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {

    private static final String TAG = "TurboAgent";

    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.i(TAG, "init appId=" + turboConfig.appId + ", appName=" + turboConfig.appName + ", channel="
                + turboConfig.appChannel + ", debug=" + turboConfig.enableDebug);
    }

    public static void onAppActive() {
        if (config == null) {
            Log.w(TAG, "onAppActive dropped: TurboAgent.init not called");
            return;
        }
        Log.i(TAG, "app active appId=" + config.appId + ", package=" + config.context.getPackageName());
    }
}
