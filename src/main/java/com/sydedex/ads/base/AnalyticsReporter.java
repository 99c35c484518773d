package com.sydedex.ads.base;

import android.content.Context;

import java.util.Map;

/**
 * Platform setup contract: init or initWithConfig before loading, release when done.
 */
public abstract class AnalyticsReporter {

    public abstract void init(final Context context);

    public abstract void initWithConfig(final Context context, final String adConfig, Map<String, String> map);

    public abstract void release(final Context context);
}
