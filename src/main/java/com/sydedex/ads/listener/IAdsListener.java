package com.sydedex.ads.listener;

/**
 * Game-wide ad events. extra is the reward media-extra JSON for a verified ByteDance reward video,
 * otherwise "".
 */
public interface IAdsListener {
    /**
     * hippoAdId and adType identify the ad in every callback.
     */
    void hippoAdsLoaded(String hippoAdId, String adType);

    void hippoAdsShown(String hippoAdId, String adType);

    void hippoAdsClicked(String hippoAdId, String adType);

    void hippoAdsClosed(String hippoAdId, String adType, String extra);

    void hippoAdsVideoComplete(String hippoAdId, String adType, String extra);

    /**
     * code and message describe the failure of this ad only.
     */
    void hippoAdsError(String hippoAdId, String adType, int code, String message);
}
