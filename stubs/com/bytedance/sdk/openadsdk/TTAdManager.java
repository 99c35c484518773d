// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ByteDance ad SDK's manager: it makes the ad loader. A stand-in needs no runtime permission,
 * so requestPermissionIfNecessary asks for none.
 */
public class TTAdManager {

    TTAdManager() {
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
