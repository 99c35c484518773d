package com.sydedex.ads.provider.base;

import android.content.Context;

/**
 * Base of the game platform SDKs set up from the config's games section.
 */
public abstract class GameSdkBase {
    /**
     * Called with this platform's ids as read from the config.
     */
    public abstract void init(Context context, String appId, String shareAppId, String adAppId);
}
