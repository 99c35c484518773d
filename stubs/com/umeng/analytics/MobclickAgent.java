// Stand-in for Umeng's MobclickAgent: sessions (onResume/onPause with their length) and custom
// events with their attributes are written to the log under the tag "Umeng".
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO }

    private static final String TAG = "Umeng";

    private static PageMode pageMode;
    private static long sessionStart;

    /**
     * Here the mode only labels the onResume log line; in the real Umeng SDK, AUTO makes it
     * collect Activity pages automatically.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        Log.i(TAG, "page collection mode " + mode);
    }

    public static void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "onResume " + context.getClass().getName() + " (page mode " + pageMode + ")");
    }

    public static void onPause(Context context) {
        long length = sessionStart == 0 ? 0 : SystemClock.elapsedRealtime() - sessionStart;
        sessionStart = 0;
        Log.i(TAG, "onPause " + context.getClass().getName() + " session " + length + " ms");
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + (attributes == null ? "" : " " + attributes));
    }
}
