// Stand-in for the Reyun tracking SDK: initWithKeyAndChannelId writes the key, channel and app to
// the log under the tag "Reyun".
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i("Reyun", "init appKey=" + appKey + ", channel=" + channelId + ", package=" + context.getPackageName());
    }
}
