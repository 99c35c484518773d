package com.sydedex.ads.listener;

/**
 * Result of AdsConfigLoader.requestConfig: the config JSON text, or the request's error.
 */
public interface IRequestJsonConfigListener {
    /**
     * errorCode is either an HTTP status or the SDK's own request error code.
     */
    void onFailure(int errorCode, String errMessage);

    void onSuccess(String jsonConfig);
}
