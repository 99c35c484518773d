package com.miui.zeus.mimo.sdk.api;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's init callbacks.
 */
public interface IMimoSdkListener {
    void onSdkInitFailed();

    void onSdkInitSuccess();
}
