// Stand-in for the GDT ad SDK (see the class comment).
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the GDT (Tencent ad) SDK's manager: initWith answers whether it was usable
 * (an empty or null app id is not). The GDT stand-ins serve placeholder ads (see standin.AdStandIn).
 */
public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        Log.i("GDTADManager", "initWith appId=" + appId);
        return !TextUtils.isEmpty(appId);
    }
}
