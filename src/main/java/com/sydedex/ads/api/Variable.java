package com.sydedex.ads.api;

public class Variable {

    /**
     * Defaults to "" until a value is assigned.
     */
    public static String channelName = "";
    /**
     * 是否启用日志
     */
    public static boolean loggable = false;
    public static boolean debugEnabled = false;
}
