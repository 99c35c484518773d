package com.miui.zeus.mimo.sdk.ad;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's banner worker (made by AdWorkerFactory).
 */
public interface IAdWorker {
    void loadAndShow(String adId);
}
