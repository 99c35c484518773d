package com.sydedex.ads.listener;

/**
 * Result of HippoAdSdk.init: codes 501 empty config, 502 not an Activity, 504 failed before,
 * otherwise the config request's code.
 */
public interface IHippoSDKInitListener {
    void onSuccess();

    /**
     * Codes other than 501, 502 and 504 are passed through from the config request.
     */
    void onFailure(int code, String msg);
}
