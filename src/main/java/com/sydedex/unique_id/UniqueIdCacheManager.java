/*
 * Stores one id string in a private SharedPreferences file so that it persists across process
 * restarts; saving writes it asynchronously through apply.
 */
package com.sydedex.unique_id;

import android.content.Context;

/**
 * Keeps the unique id in SharedPreferences so it survives a restart.
 */
public class UniqueIdCacheManager {

    private static final String PREFS = "hippo_unique_id";
    private static final String KEY = "unique_id";

    /**
     * Returns null until saveUniqueId has stored a value.
     */
    public static String readUniqueId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void saveUniqueId(Context context, String uniqueId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, uniqueId).apply();
    }
}
