// Stand-in for the GDT ad SDK (see the class comment).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import standin.AdStandIn;

/**
 * Stand-in for the GDT (Tencent ad) SDK's reward video. loadAD with an empty or null placement id answers
 * onError(4001, "placement id is empty"); any other id loads (onADLoad, onVideoCached), posted to the main looper.
 * showAD puts a placeholder over the window of the Activity it was made with (onADShow, onADExpose); after
 * standin.AdStandIn.SHOW_MS the video completes (onVideoComplete, onReward) and the ad closes (onADClose);
 * AdStandIn.close() before that closes it with no reward. A tap is onADClick. An ad shows once (hasShown).
 */
public class RewardVideoAD {

    static final int ERROR_UNKNOWN_PLACEMENT = 4001;

    private final Context context;
    private final String placementId;
    private final RewardVideoADListener listener;
    private boolean shown;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(new AdError(ERROR_UNKNOWN_PLACEMENT, "placement id is empty"));
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        AdStandIn.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        Activity activity = context instanceof Activity ? (Activity) context : null;
        AdStandIn.show(activity, AdStandIn.placeholder(context, 0xFF43A047, v -> listener.onADClick()), completed -> {
            if (completed) {
                listener.onVideoComplete();
                listener.onReward();
            }
            listener.onADClose();
        });
    }
}
