package com.sydedex.ads.provider;

import android.content.Context;
import android.text.TextUtils;

import com.sydedex.ads.provider.base.GameSdkBase;
import com.sydedex.ads.utils.Logger;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.game.sdk.TTGameConfig;

/**
 * 游戏联运SDK初始化
 **/
public class SsGameAdsProvider extends GameSdkBase {
    public void init(Context context, String appId, String shareAppId, String adAppId) {
        // An empty adAppId is passed as null rather than "". The channel is always "jrtt".
        SsGameApi.init(context, new TTGameConfig.Builder(appId, shareAppId, TextUtils.isEmpty(adAppId) ? null : adAppId).channel("jrtt").build());
        Logger.i("SSGame init success: appId=" + appId + ", shareAppId=" + shareAppId + ", adAppId=" + adAppId);
    }
}
