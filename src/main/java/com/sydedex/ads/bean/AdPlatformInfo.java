/*
 * Holds one ad platform's settings: its type, app id, secret, app name, channle value and an
 * enable switch. AndroidAdsConfig keeps a list of these as its platform list. The setters store
 * each value as given, with no checks, so a null string stays null and toString prints it as
 * "null".
 */
package com.sydedex.ads.bean;

public class AdPlatformInfo {
    private String platformType;
    private String appId;
    private String secret;
    private String appName;
    private String channle;
    /**
     * A boolean field starts false, so a platform stays disabled until setEnable(true) is called.
     */
    private boolean enable;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannle() {
        return channle;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getSecret() {
        return secret;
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

    public void setChannle(String channle) {
        this.channle = channle;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        return "AdPlatformInfo{" +
                "platformType='" + platformType + '\'' +
                ", appId='" + appId + '\'' +
                ", secret='" + secret + '\'' +
                ", appName='" + appName + '\'' +
                ", enable=" + enable +
                '}';
    }
}
