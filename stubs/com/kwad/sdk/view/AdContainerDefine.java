package com.kwad.sdk.view;

/**
 * Stand-in for the Kuaishou ad SDK's ad container definitions; the caller only passes an empty array of builders.
 */
public class AdContainerDefine {

    public static class AdContainerTypeBuilder {
    }
}
