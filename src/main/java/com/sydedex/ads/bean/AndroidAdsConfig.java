/*
 * Groups the whole ad setup into four lists: ad platforms, ad slots, analytics platforms and
 * games. The fields are public and also have accessors, so code can read or replace a list either
 * way. Each list starts null and is kept by reference, not copied.
 */
package com.sydedex.ads.bean;

import java.util.List;

public class AndroidAdsConfig {
    public List<AdPlatformInfo> platform;
    public List<AdsInfo> ads;
    public List<AnalyticPlatformInfo> analytics;
    public List<GameInfo> games;

    public List<AdsInfo> getAds() {
        return ads;
    }

    public List<AnalyticPlatformInfo> getAnalytics() {
        return analytics;
    }

    public List<GameInfo> getGames() {
        return games;
    }

    public List<AdPlatformInfo> getPlatform() {
        return platform;
    }

    public void setAds(List<AdsInfo> ads) {
        this.ads = ads;
    }

    public void setAnalytics(List<AnalyticPlatformInfo> analytics) {
        this.analytics = analytics;
    }

    public void setGames(List<GameInfo> games) {
        this.games = games;
    }

    public void setPlatform(List<AdPlatformInfo> platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Nests each element's own toString through the lists' toString.
        return "AndroidAdsConfig{" +
                "platform=" + platform +
                ", ads=" + ads +
                ", analytics=" + analytics +
                ", games=" + games +
                '}';
    }
}
