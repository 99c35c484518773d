package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the GDT (Tencent ad) SDK's global settings. The channel only labels the SDK's own reports, which
 * the stand-in doesn't send, so it is accepted and not used.
 */
public class GlobalSetting {

    public static void setChannel(int channel) {
    }
}
