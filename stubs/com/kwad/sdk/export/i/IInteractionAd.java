// Stand-in for the Kuaishou ad SDK (see the class comment).
package com.kwad.sdk.export.i;

import android.app.Activity;

/**
 * Stand-in for the Kuaishou ad SDK's interaction (video) ad (served by com.kwad.sdk.KsAdSDK).
 */
public interface IInteractionAd {

    void setAdInteractionListener(AdInteractionListener listener);

    void showInteractionAd(Activity activity, boolean isPortrait);

    interface AdInteractionListener {
        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onAdClicked();
    }
}
