/*
 * Holds one game platform entry: its type, app id, a separate share app id and ad app id, and an
 * enable switch. AndroidAdsConfig keeps a list of these as games. Values are stored as given and
 * are only read back or printed.
 */
package com.sydedex.ads.bean;

public class GameInfo {
    private String platformtype;
    private String appId;
    private String shareAppId;
    private String adAppId;
    /**
     * Starts false until setEnable(true), like the switches in the other beans.
     */
    private boolean enable;

    public String getAdAppId() {
        return adAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatformtype() {
        return platformtype;
    }

    public String getShareAppId() {
        return shareAppId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPlatformtype(String platformtype) {
        this.platformtype = platformtype;
    }

    public void setShareAppId(String shareAppId) {
        this.shareAppId = shareAppId;
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "platformtype='" + platformtype + '\'' +
                ", appId='" + appId + '\'' +
                ", shareAppId='" + shareAppId + '\'' +
                ", adAppId='" + adAppId + '\'' +
                ", enable=" + enable +
                '}';
    }
}
