// Stand-in for the Kuaishou ad SDK (see the class comment).
package com.kwad.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.view.AdContainerDefine;

import java.util.Collections;

import standin.AdStandIn;

/**
 * Stand-in for the Kuaishou ad SDK: init keeps the app, getAdManager loads interaction ads. A position id of 0 or
 * less is unknown and answers onInteractionAdLoad(40003, "posId is invalid", null); any other id loads one
 * placeholder ad (code 1), posted to the main looper. showInteractionAd puts it over the window (onVideoPlayStart);
 * after standin.AdStandIn.SHOW_MS the video ends (onVideoPlayEnd) and the page closes (onPageDismiss);
 * AdStandIn.close() before that closes it with no video end. A tap is onAdClicked.
 */
public class KsAdSDK {

    private static boolean debugLog;

    public static void setDebugLogEnable(boolean enable) {
        debugLog = enable;
    }

    public static void init(Context context, ProductInfo info, AdContainerDefine.AdContainerTypeBuilder[] containers) {
        if (debugLog) {
            Log.d("KsAdSDK", "init appId=" + info.appId + ", name=" + info.name);
        }
    }

    public static IAdRequestManager getAdManager() {
        return (scene, listener) -> AdStandIn.post(() -> {
            if (debugLog) {
                Log.d("KsAdSDK", "loadInteractionAd posId=" + scene.posId);
            }
            if (scene.posId <= 0) {
                listener.onInteractionAdLoad(40003, "posId is invalid", null);
            } else {
                listener.onInteractionAdLoad(1, "", Collections.<IInteractionAd>singletonList(new InteractionAd()));
            }
        });
    }

    private static final class InteractionAd implements IInteractionAd {
        private AdInteractionListener listener;

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showInteractionAd(Activity activity, boolean isPortrait) {
            final AdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            AdStandIn.post(l::onVideoPlayStart);
            AdStandIn.show(activity, AdStandIn.placeholder(activity, 0xFFFB8C00, v -> l.onAdClicked()), completed -> {
                if (completed) {
                    l.onVideoPlayEnd();
                }
                l.onPageDismiss();
            });
        }
    }
}
