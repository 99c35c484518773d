/*
 * Shared constants: text names for each distribution channel, plus numeric ad type codes (banner
 * 1, interstitial 2, video 3), which callers pass as plain ints.
 */
package com.common.mixcolors;

public class BaseConfig {

    public static final String Channel_Mi = "ChannelMi";
    public static final String Channel_Mz = "ChannelMz";
    public static final String Channel_HaoYou = "ChannelHaoYou";
    public static final String Channel_Oppo = "ChannelOppo";
    public static final String Channel_Vivo = "ChannelVivo";
    public static final String Channel_TapTap = "ChannelTapTap";
    public static final String Channel_233 = "Channel233";
    public static final String Channel_4399 = "Channel499";

    public static final int TYPE_AD_BANNER = 1;  //横幅
    public static final int TYPE_AD_INTERSTITAL = 2;  //插页
    public static final int TYPE_AD_VIDEO = 3;  //视频

}
