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
    public void init(Context context, String hippoAdsAppId, String hippoAdsAppSecret, String hippoAdsExtra) {
        // An empty hippoAdsExtra is passed as null rather than "". The channel is always "jrtt".
        SsGameApi.init(context, new TTGameConfig.Builder(hippoAdsAppId, hippoAdsAppSecret, TextUtils.isEmpty(hippoAdsExtra) ? null : hippoAdsExtra).channel("jrtt").build());
        Logger.i("SSGame init success: appId=" + hippoAdsAppId + ", shareAppId=" + hippoAdsAppSecret + ", adAppId=" + hippoAdsExtra);
    }
}
