package com.sydedex.ads.bean;

/**
 * Where a banner is placed in the window.
 */
public enum BannerPosition {
    /**
     * Only the top and bottom edges; no offset is set here.
     */
    TOP, BOTTOM
}
