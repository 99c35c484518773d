// Stand-in for the Umeng common SDK: UMConfigure.init writes the app key and channel to the log
// under the tag "Umeng"; MobclickAgent writes the sessions and events there.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    /**
     * pushSecret is ignored in this stub, while Umeng's own init uses it for its push service.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init appKey=" + appKey + ", channel=" + channel + ", deviceType=" + deviceType
                + ", package=" + context.getPackageName());
    }
}
