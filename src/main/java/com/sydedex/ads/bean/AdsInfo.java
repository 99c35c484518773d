/*
 * Describes one ad slot: its own unit id and type, an enable switch, and a list of AdBean entries.
 * Each AdBean names one platform's unit id for that slot, with its own switch, timeout, width and
 * height. AndroidAdsConfig holds these in its ads list. Both classes only store values through
 * setters and check nothing.
 */
package com.sydedex.ads.bean;

import java.util.List;

public class AdsInfo {
    private String adUnitId;
    private String adType;
    /**
     * The setter keeps the caller's list itself rather than a copy, and the getter hands that same
     * list back, so later changes to the list show through here.
     */
    private List<AdBean> adUnits;
    /**
     * Starts false, so a slot is disabled until setEnable(true) is called.
     */
    private boolean enable;

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<AdBean> getAdUnits() {
        return adUnits;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdUnits(List<AdBean> adUnits) {
        this.adUnits = adUnits;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        // Prints adUnits through the list's own toString, which calls AdBean.toString for each
        // entry.
        return "AdsInfo{" +
                "adUnitId='" + adUnitId + '\'' +
                ", adType='" + adType + '\'' +
                ", adUnits=" + adUnits +
                ", enable=" + enable +
                '}';
    }

    /**
     * One platform's unit within the enclosing slot, matched to a platform by platformType.
     */
    public static class AdBean{
        private String platformAdUnitId;
        private String platformType;
        private boolean enable;
        /**
         * Unset ints stay 0, and this class fixes no unit for timeout, width or height.
         */
        private int timeout;
        private int width;
        private int height;

        public int getHeight() {
            return height;
        }

        public String getPlatformAdUnitId() {
            return platformAdUnitId;
        }

        public String getPlatformType() {
            return platformType;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getWidth() {
            return width;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setPlatformAdUnitId(String platformAdUnitId) {
            this.platformAdUnitId = platformAdUnitId;
        }

        public void setPlatformType(String platformType) {
            this.platformType = platformType;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return "AdBean{" +
                    "platformType='" + platformType + '\'' +
                    ", platformAdUnitId='" + platformAdUnitId + '\'' +
                    ", enable=" + enable + '\'' +
                    ", height='" + height + '\'' +
                    ", timeout=" + timeout +
                    '}';
        }
    }
}
