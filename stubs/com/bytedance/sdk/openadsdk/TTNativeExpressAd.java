// Stand-in for the ByteDance ad SDK (see the class comment).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import standin.AdStandIn;

/**
 * Stand-in for the ByteDance ad SDK's express ad (banner, native, interstitial): one placeholder view. render()
 * answers onRenderSuccess with that view and the requested size; onAdShow follows when the view first reaches a
 * window, onAdClicked on a tap. showInteractionExpressAd puts it over the window as an interstitial, which
 * closes itself after standin.AdStandIn.SHOW_MS or on AdStandIn.close(), calling onAdDismiss.
 */
public class TTNativeExpressAd {

    static final int INTERACTION_TYPE = 1;

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        view = AdStandIn.placeholder(context, 0xFF1E88E5, v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
        AdStandIn.onFirstAttach(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, INTERACTION_TYPE);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so banners never rotate; the SDK uses this interval to switch banner ads.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void render() {
        AdStandIn.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        AdStandIn.show(activity, view, completed -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
    }
}
