/*
 * Fans analytics calls out to the shared static list of AnalyticsReporter objects. Pause and
 * resume go to every reporter in the list, while event reports reach only reporters that are
 * UmengAnalytics or HippoAnalyticsProvider instances; other reporter types in the list receive no
 * events.
 */
package com.sydedex.ads.api;

import android.content.Context;

import com.sydedex.ads.base.AnalyticsReporter;
import com.sydedex.ads.provider.HippoAnalyticsProvider;
import com.sydedex.ads.provider.UmengAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HippoReport {

    /**
     * Mutable, public and shared by all callers; reporters must be added here before any report or
     * pause/resume call for them to receive it.
     */
    public static List<AnalyticsReporter> reporters = new ArrayList<>();

    public static void pauseReporters(Context context) {
        if (reporters == null) {
            return;
        }
        for (int i = 0; i < reporters.size(); i++) {
            reporters.get(i).onAppPause(context);
        }
    }

    /**
     * Passes null as the parameter map, so reporters must accept a null params argument; reporters
     * of any other class are skipped by the instanceof checks.
     */
    public static void reportEvent(Context context,String eventId) {
        for (int i = 0; i < reporters.size(); i++) {
            AnalyticsReporter reporter = reporters.get(i);
            if (reporter instanceof UmengAnalytics) {
                reporter.sendEvent(context, eventId, null);
            } else if (reporter instanceof HippoAnalyticsProvider) {
                reporter.sendEvent(context, eventId, null);
            }
        }
    }

    /**
     * Forwards the same params map to each matching reporter, so a reporter that changes it
     * affects the ones after it.
     */
    public static void reportEventWithParams(Context context,String eventId, Map<String, String> params) {
        for (int i = 0; i < reporters.size(); i++) {
            AnalyticsReporter reporter = reporters.get(i);
            if (reporter instanceof UmengAnalytics) {
                reporter.sendEvent(context, eventId, params);
            } else if (reporter instanceof HippoAnalyticsProvider) {
                reporter.sendEvent(context, eventId, params);
            }
        }
    }

    public static void resumeReporters(Context context) {
        if (reporters == null) {
            return;
        }
        for (int i = 0; i < reporters.size(); i++) {
            reporters.get(i).onAppResume(context);
        }
    }
}
