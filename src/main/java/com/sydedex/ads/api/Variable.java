/*
 * Process-wide mutable settings shared through public static fields.
 */
package com.sydedex.ads.api;

public class Variable {

    public static String userId = "";
    /**
     * 开启视频服务端验证 (setShouldVerifyRewarded)
     */
    public static boolean shouldVerifyRewarded = false;
    public static boolean jsonConfigFromLocal = false;
}
