// Stand-in for ByteDance AppLog (tracking): init and every onEventV3 event with its params are
// written to the log under the tag "AppLog"; events before init are dropped with a warning.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {

    private static final String TAG = "AppLog";

    private static boolean enableLog;
    private static InitConfig config;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i(TAG, "init appId=" + initConfig.appId + ", channel=" + initConfig.channel + ", package=" + context.getPackageName());
        if (enableLog) {
            Log.d(TAG, "uriConfig=" + initConfig.uriConfig + ", enablePlay=" + initConfig.enablePlay);
        }
    }

    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            Log.w(TAG, "event " + event + " dropped: AppLog.init not called");
            return;
        }
        Log.i(TAG, "event " + event + " " + params + " appId=" + config.appId);
    }
}
