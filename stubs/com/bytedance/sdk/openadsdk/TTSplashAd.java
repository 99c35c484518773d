// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.AdStandIn;

/**
 * Stand-in for the ByteDance ad SDK's splash ad: one placeholder view. Its time starts when the caller takes the
 * view (getSplashView): after standin.AdStandIn.SHOW_MS comes onAdTimeOver; AdStandIn.close() before that is the
 * skip button (onAdSkip). onAdShow follows when the view reaches a window; a tap is onAdClicked.
 */
public class TTSplashAd {

    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = AdStandIn.placeholder(context, 0xFF1565C0, v -> {
            if (listener != null) {
                listener.onAdClicked(v, TTNativeExpressAd.INTERACTION_TYPE);
            }
        });
        AdStandIn.onFirstAttach(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, TTNativeExpressAd.INTERACTION_TYPE);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        AdStandIn.show(null, view, completed -> {
            if (listener != null && completed) {
                listener.onAdTimeOver();
            } else if (listener != null) {
                listener.onAdSkip();
            }
        });
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
