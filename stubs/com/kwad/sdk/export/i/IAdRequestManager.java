// Stand-in for the Kuaishou ad SDK (see the class comment).
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.List;

/**
 * Stand-in for the Kuaishou ad SDK's ad loader (served by com.kwad.sdk.KsAdSDK.getAdManager()).
 */
public interface IAdRequestManager {

    void loadInteractionAd(AdScene scene, InteractionAdListener listener);

    interface InteractionAdListener {
        /** errorCode 1 means success, with the loaded ads; anything else is an error, with no ads. */
        void onInteractionAdLoad(int errorCode, String errorMsg, List<IInteractionAd> ads);
    }
}
