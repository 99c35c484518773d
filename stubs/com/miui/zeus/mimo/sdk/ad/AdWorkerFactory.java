// Stand-in for the Xiaomi Mimo ad SDK (see the class comment).
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import standin.AdStandIn;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's worker factory; callbacks are posted to the main looper. An empty or null
 * ad id is unknown: the load answers onAdFailed("ad id is empty"); any other id is served, except that the next
 * noFill banner loads answer onAdFailed("no fill").
 * Banner: loadAndShow puts a placeholder into the given container (onAdLoaded(1)); onAdPresent follows when the
 * container reaches a window. Reward video: load gives onAdLoaded(1) (show before that gives onAdFailed); show puts
 * a placeholder over the window of the Activity the worker was made with (onAdPresent, onVideoStart); after
 * standin.AdStandIn.SHOW_MS the video completes (onVideoComplete, onStimulateSuccess) and the ad closes
 * (onAdDismissed); AdStandIn.close() before that closes it with no reward. A tap is onAdClick.
 */
public class AdWorkerFactory {

    /** How many of the next banner loads find no ad. */
    public static int noFill;

    public static IAdWorker getAdWorker(final Context context, final ViewGroup container, final MimoAdListener listener, AdType type) {
        return adId -> AdStandIn.post(() -> {
            if (TextUtils.isEmpty(adId)) {
                listener.onAdFailed("ad id is empty");
                return;
            }
            if (noFill > 0) {
                noFill--;
                listener.onAdFailed("no fill");
                return;
            }
            container.removeAllViews();
            container.addView(AdStandIn.placeholder(context, 0xFFE53935, v -> listener.onAdClick()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AdStandIn.onFirstAttach(container, listener::onAdPresent);
            listener.onAdLoaded(1);
        });
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(final Context context, final String adId, AdType type) {
        return new IRewardVideoAdWorker() {
            private MimoRewardVideoListener listener;
            private boolean loaded;

            @Override
            public void setListener(MimoRewardVideoListener listener) {
                this.listener = listener;
            }

            @Override
            public void load() {
                final MimoRewardVideoListener l = listener;
                AdStandIn.post(() -> {
                    loaded = !TextUtils.isEmpty(adId);
                    if (loaded) {
                        l.onAdLoaded(1);
                    } else {
                        l.onAdFailed("ad id is empty");
                    }
                });
            }

            @Override
            public void show() {
                final MimoRewardVideoListener l = listener;
                if (!loaded) {
                    AdStandIn.post(() -> l.onAdFailed("ad not loaded"));
                    return;
                }
                loaded = false;
                AdStandIn.post(() -> {
                    l.onAdPresent();
                    l.onVideoStart();
                });
                Activity activity = context instanceof Activity ? (Activity) context : null;
                AdStandIn.show(activity, AdStandIn.placeholder(context, 0xFFE53935, v -> l.onAdClick()), completed -> {
                    if (completed) {
                        l.onVideoComplete();
                        l.onStimulateSuccess();
                    }
                    l.onAdDismissed();
                });
            }
        };
    }
}
