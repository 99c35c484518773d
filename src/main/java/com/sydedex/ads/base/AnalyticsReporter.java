package com.sydedex.ads.base;

import android.content.Context;

import java.util.Map;

/**
 * An analytics platform's reporter: HippoReport hands it each event to send and the app's resume
 * and pause.
 */
public abstract class AnalyticsReporter {

    /**
     * Paired with onAppPause; sendEvent calls come between the two.
     */
    public abstract void onAppResume(final Context context);

    public abstract void sendEvent(final Context context, final String eventId, Map<String, String> params);

    public abstract void onAppPause(final Context context);
}
