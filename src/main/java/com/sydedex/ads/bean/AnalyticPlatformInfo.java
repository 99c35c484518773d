/*
 * Holds one analytics platform's settings: its type, app id, name and secret, channel, an enable
 * switch, and a schedule given as a type string and a value string. AndroidAdsConfig keeps a list
 * of these as its analytics list. Accessors store and return the values as given, with no parsing
 * or checks.
 */
package com.sydedex.ads.bean;

/**
 * @Description: 数据统计平台信息
 */
public class AnalyticPlatformInfo {
    private String platformType;
    private String appId;
    private String appName;
    /**
     * Starts false until setEnable(true) is called.
     */
    private boolean enable;
    private String channel;
    /**
     * Both schedule parts stay plain strings; nothing in this class reads or converts them.
     */
    private String scheduleType;
    private String scheduleValue;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Declared between the accessors but still an ordinary private field, null until setAppSecret
     * is called.
     */
    private String appSecret;

    public String getChannel() {
        return channel;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public String getScheduleValue() {
        return scheduleValue;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setScheduleValue(String scheduleValue) {
        this.scheduleValue = scheduleValue;
    }

    @Override
    public String toString() {
        return "AnalyticPlatformInfo{" +
                "platformType='" + platformType + '\'' +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", enable=" + enable +
                ", channel='" + channel + '\'' +
                ", scheduleType=" + scheduleType +
                ", scheduleValue='" + scheduleValue + '\'' +
                '}';
    }
}
