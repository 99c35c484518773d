/*
 * Holds the ad type codes and, for each of three channels, a list of four ad unit codes. Each
 * code's position gives its role: video, then interstitial, then banner, then splash.
 */
package com.quaretec.code;

import java.util.ArrayList;
import java.util.Arrays;

public class HippoAdConfig {

    /**
     * These type codes are passed to HippoManager's isLoaded, loadAD, showAD and closeAD, and
     * serve as keys of its pending map.
     */
    public final static int TYPE_AD_BANNER =1;
    public final static int TYPE_AD_INTERSTITAL =2;
    public final static int TYPE_AD_VIDEO =3;
    public static final ArrayList<String> AdCodes233 = new ArrayList<String>(Arrays.asList("YOUR_233_VIDEO_AD_CODE", "YOUR_233_INTERSTITIAL_AD_CODE", "YOUR_233_BANNER_AD_CODE","YOUR_233_SPLASH_AD_CODE"));
    public static final ArrayList<String> AdCodesTapTap = new ArrayList<String>(Arrays.asList("YOUR_TAPTAP_VIDEO_AD_CODE", "YOUR_TAPTAP_INTERSTITIAL_AD_CODE", "YOUR_TAPTAP_BANNER_AD_CODE","YOUR_TAPTAP_SPLASH_AD_CODE"));
    public static final ArrayList<String> AdCodesHaoYou = new ArrayList<String>(Arrays.asList("YOUR_HAOYOU_VIDEO_AD_CODE", "YOUR_HAOYOU_INTERSTITIAL_AD_CODE", "YOUR_HAOYOU_BANNER_AD_CODE","YOUR_HAOYOU_SPLASH_AD_CODE"));


}
