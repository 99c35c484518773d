/*
 * Keeps one activity and one listener in static fields for the whole process. Each setter replaces
 * the previous value, and getActivity and getCurrentActivity return the same field.
 */
package com.galvera.Galvera.communication;

import android.app.Activity;

import com.galvera.Galvera.IGalveraListener;

/**
 * Holds the host's activity and listener, which Galvera.initGalvera hands in.
 */
public final class ActivityTracker {
    private static Activity activity;
    private static IGalveraListener listener;

    private ActivityTracker() {
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity getCurrentActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ActivityTracker.activity = activity;
    }

    public static IGalveraListener getListener() {
        return listener;
    }

    public static void setListener(IGalveraListener listener) {
        ActivityTracker.listener = listener;
    }

    /**
     * Lets callers check before calling getListener, which returns null until a listener is set.
     */
    public static boolean hasListener() {
        return listener != null;
    }
}
