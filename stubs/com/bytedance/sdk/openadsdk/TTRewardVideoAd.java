// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.AdStandIn;

/**
 * Stand-in for the ByteDance ad SDK's reward video: showRewardVideoAd puts a placeholder over the window and calls
 * onAdShow; after standin.AdStandIn.SHOW_MS the video completes (onVideoComplete, onRewardVerify(verify, 1,
 * "reward"), verify being true only for a request that named a user, AdSlot.Builder.setUserID) and the ad closes
 * (onAdClose). AdStandIn.close() before that is a skip: onSkippedVideo, onAdClose,
 * and no reward. A tap is onAdVideoBarClick.
 */
public class TTRewardVideoAd {

    private RewardAdInteractionListener listener;
    private final boolean verify;

    TTRewardVideoAd(boolean verify) {
        this.verify = verify;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        AdStandIn.post(l::onAdShow);
        AdStandIn.show(activity, AdStandIn.placeholder(activity, 0xFF0D47A1, v -> l.onAdVideoBarClick()), completed -> {
            if (completed) {
                l.onVideoComplete();
                l.onRewardVerify(verify, 1, "reward");
            } else {
                l.onSkippedVideo();
            }
            l.onAdClose();
        });
    }
}
