package com.kwad.sdk;

/**
 * Stand-in for the Kuaishou ad SDK's app description given to KsAdSDK.init.
 */
public class ProductInfo {
    public String appId;
    public String name;
}
