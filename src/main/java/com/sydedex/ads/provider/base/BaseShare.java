/*
 * Contract each share platform fulfils: share gets the activity, the content type, the file info
 * and an HPShareHandler.
 */
package com.sydedex.ads.provider.base;

import android.app.Activity;

import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;

/**
 * Base of the share platforms behind HippoAdSdk.share.
 */
public abstract class BaseShare {
    public abstract void share(Activity activity, ShareType type, ShareContentInfo content, HPShareHandler handler);
}
