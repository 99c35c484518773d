/*
 * Supplies device identifiers: the Android ID read from secure settings through the tracked
 * activity, a lowercase hash of it made with HashUtils, and a fixed "unknown" value. Both lookups
 * cache their result in static fields and return "unknown" while nothing is cached.
 */
package com.galvera.Galvera.device;

import android.provider.Settings;

import com.galvera.Galvera.HashUtils;
import com.galvera.Galvera.communication.ActivityTracker;

public final class DeviceId {
    private static String hashedDeviceId;
    private static String androidIdCache;

    public static String getAndroidId() {
       // A null cache is tried again on each call, so a call made before any activity is tracked
       // does not stop a later read from succeeding.
       if (androidIdCache == null) {
            try {
                if (ActivityTracker.getActivity() != null) {
                    androidIdCache = Settings.Secure.getString(ActivityTracker.getActivity().getContentResolver(), "android_id");
                }
            } catch (Exception e) {
                androidIdCache = null;
                StringBuilder stringBuilder = new StringBuilder("Problems fetching androidId: ");
                stringBuilder.append(e.getMessage());
                GalveraLogger.error(stringBuilder.toString());
            }
        }

        return (androidIdCache == null) ? "unknown" : androidIdCache;
    }

    public static String getHashedDeviceId() {
        if (hashedDeviceId == null) {
            try {
                // If no Android ID is available, the string "unknown" itself is hashed, and that
                // hash is cached for later calls.
                hashedDeviceId = getAndroidId();
                hashedDeviceId = HashUtils.hash(hashedDeviceId);
                hashedDeviceId = hashedDeviceId.toLowerCase();
            } catch (Exception e) {
                hashedDeviceId = null;
                StringBuilder stringBuilder = new StringBuilder("Problems fetching androidId: ");
                stringBuilder.append(e.getMessage());
            }
        }

        return (hashedDeviceId == null) ? "unknown" : hashedDeviceId;
    }

    public static String getPlaceholderId() {
        return "unknown";
    }
}
