package com.sydedex.ads.listener;

/**
 * Outcome of a share started through HippoAdSdk.share.
 */
public interface IShareListener {
    void hippoShareSuccess();

    /**
     * No reason is passed; the caller only learns that the share failed.
     */
    void hippoShareFailed();
}
