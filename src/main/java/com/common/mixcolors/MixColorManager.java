/*
 * Keeps the current channel name in one static field, which stays empty until setChannel is
 * called.
 */
package com.common.mixcolors;

public class MixColorManager {

    public static String mChannel = "";

    public static String getChannel() {
        return mChannel;
    }

    public static void setChannel(String mChannel) {
        MixColorManager.mChannel = mChannel;
    }
}
