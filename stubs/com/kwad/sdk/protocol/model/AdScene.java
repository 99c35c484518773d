package com.kwad.sdk.protocol.model;

/**
 * Stand-in for the Kuaishou ad SDK's ad request: the position id and the number of ads asked for
 * (the stand-in serves one ad whatever the number).
 */
public class AdScene {

    public final int posId;
    public int adNum = 1;

    public AdScene(int posId) {
        this.posId = posId;
    }
}
