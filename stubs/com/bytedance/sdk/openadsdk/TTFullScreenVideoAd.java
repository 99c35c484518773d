// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.AdStandIn;

/**
 * Stand-in for the ByteDance ad SDK's full-screen video: showFullScreenVideoAd puts a placeholder over the window
 * and calls onAdShow; after standin.AdStandIn.SHOW_MS the video completes (onVideoComplete) and the ad closes
 * (onAdClose). AdStandIn.close() before that is a skip: onSkippedVideo, onAdClose. A tap is onAdVideoBarClick.
 */
public class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        AdStandIn.post(l::onAdShow);
        AdStandIn.show(activity, AdStandIn.placeholder(activity, 0xFF0D47A1, v -> l.onAdVideoBarClick()), completed -> {
            if (completed) {
                l.onVideoComplete();
            } else {
                l.onSkippedVideo();
            }
            l.onAdClose();
        });
    }
}
