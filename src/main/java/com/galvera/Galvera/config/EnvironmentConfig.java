/*
 * Holds a string table for each environment and dimension tables for each screen-size band, all
 * filled once in the static initializer, and converts dp values to pixels for the tracked
 * activity's display. getConfigValue picks the DEV or PRODUCTION table from
 * WebAppSettings.isDevEnvironment on each call, so an environment switch takes effect on the next
 * lookup. getScaledDimension picks a table by the screen diagonal from DeviceInfo and falls back
 * to the base table for ids the chosen table lacks; dpToPxScaled runs that value through the same
 * conversion as dpToPx. setDevServer rewrites the DEV table in place, so later DEV lookups see the
 * new host.
 */
package com.galvera.Galvera.config;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public final class EnvironmentConfig {
    /**
     * Maps each environment to its key/value table; both tables are filled with the same keys.
     */
    private static HashMap<WebAppSettings.Environment, HashMap<String, String>> environmentValues;
    private static HashMap<String, String> productionValues;
    private static HashMap<String, String> devValues;
    /**
     * Dimension tables keyed by integer id with dp values; the small, large and xlarge tables are
     * clones of the base table, and only the medium table holds its own values.
     */
    private static SparseArray<Number> baseDimensions;
    private static SparseArray<Number> smallScreenDimensions;
    private static SparseArray<Number> mediumScreenDimensions;
    private static SparseArray<Number> largeScreenDimensions;
    private static SparseArray<Number> xlargeScreenDimensions;

    static {
        environmentValues = new HashMap<WebAppSettings.Environment, HashMap<String, String>>();
        productionValues = null;
        devValues = null;
        baseDimensions = null;
        smallScreenDimensions = null;
        mediumScreenDimensions = null;
        largeScreenDimensions = null;
        xlargeScreenDimensions = null;
        if (productionValues == null) {
            productionValues = new HashMap<String, String>();
            productionValues.put("kGalveraBaseWebUrlKey", "https://m.clipshare.example");
            productionValues.put("kGalveraDefaultPathKey", "/feed");
            productionValues.put("kGalveraFacebookAppId", "YOUR_FACEBOOK_APP_ID");
            productionValues.put("kGalveraSocnetURLKey", "https://clipshare.example/apiv2/auth/connect");
            productionValues.put("kGalveraAppAPIURLKey", "https://clipshare.example/");
            productionValues.put("kGalveraAPIURLKey", "https://api.clipshare.example/");
            productionValues.put("kGalveraAccessTokenURLKey", "https://clipshare.example/apiv2/auth/oauth/access_token");
            productionValues.put("kGalveraAuthURLKey", "https://m.clipshare.example/newconnect");
            productionValues.put("kGalveraTosURLKey", "https://clipshare.example/terms-of-service");
            productionValues.put("kGalveraPrivacyPolicyURLKey", "https://clipshare.example/privacy-policy");
            productionValues.put("kGalveraAnalyticsBaseWebUrlKey", "https://clipshare.example");
            productionValues.put("kGalveraLoginDomainKey", "clipshare.example");
            // Registers the table under PRODUCTION; getConfigValue reads it through
            // environmentValues, not through this field.
            environmentValues.put(WebAppSettings.Environment.PRODUCTION, productionValues);
        }
        if (devValues == null) {
            devValues = new HashMap<String, String>();
            devValues.put("kGalveraBaseWebUrlKey", "https://m.clipshare.example");
            devValues.put("kGalveraDefaultPathKey", "/feed");
            devValues.put("kGalveraFacebookAppId", "YOUR_FACEBOOK_APP_ID");
            devValues.put("kGalveraSocnetURLKey", "https://clipshare.example/apiv2/auth/connect");
            devValues.put("kGalveraAppAPIURLKey", "https://clipshare.example/");
            devValues.put("kGalveraAPIURLKey", "https://api.clipshare.example/");
            devValues.put("kGalveraAccessTokenURLKey", "https://clipshare.example/apiv2/auth/oauth/access_token");
            devValues.put("kGalveraAuthURLKey", "https://m.clipshare.example/newconnect");
            devValues.put("kGalveraTosURLKey", "https://clipshare.example/terms-of-service");
            devValues.put("kGalveraPrivacyPolicyURLKey", "https://clipshare.example/privacy-policy");
            devValues.put("kGalveraAnalyticsBaseWebUrlKey", "https://clipshare.example");
            devValues.put("kGalveraLoginDomainKey", "clipshare.example");
            // DEV starts with the same keys and values as PRODUCTION until setDevServer rewrites
            // its hosts.
            environmentValues.put(WebAppSettings.Environment.DEV, devValues);
        }
        if (baseDimensions == null) {
            baseDimensions = new SparseArray();
            baseDimensions.put(1, 50);
            baseDimensions.put(2001, 38);
            baseDimensions.put(2002, 58);
            baseDimensions.put(4003, 50);
            baseDimensions.put(7001, 365);
        }
        if (smallScreenDimensions == null) {
            // SparseArray.clone gives a separate table, so putting a value into one table does not
            // change the base or the other clones.
            smallScreenDimensions = baseDimensions.clone();
        }
        if (mediumScreenDimensions == null) {
            // Screens over 3.7 and under 5.0 inches get smaller values; for example id 7001 maps
            // to 296 dp here instead of 365.
            mediumScreenDimensions = new SparseArray();
            mediumScreenDimensions.put(1, 50);
            mediumScreenDimensions.put(2001, 28);
            mediumScreenDimensions.put(2002, 44);
            mediumScreenDimensions.put(4003, 40);
            mediumScreenDimensions.put(7001, 296);
        }
        if (largeScreenDimensions == null) {
            largeScreenDimensions = baseDimensions.clone();
        }
        if (xlargeScreenDimensions == null) {
            xlargeScreenDimensions = baseDimensions.clone();
        }
    }

    /**
     * Returns 0 when no activity is tracked; otherwise converts with the default display's
     * density, e.g. 45 dp at density 2.0 gives 90 px, with any fraction truncated by the int cast.
     */
    public static int dpToPx(int dp) {
        if (ActivityTracker.getActivity() == null) {
            return 0;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ActivityTracker.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Points every URL of the DEV table at a server on this machine, keeping the paths; the
     * loopback Galvera API stand-in (stubs/) gives its base, e.g. "http://127.0.0.1:PORT".
     */
    public static void setDevServer(String base) {
        // Values are changed through the entries, which does not change the map's structure, so
        // writing while iterating does not throw ConcurrentModificationException.
        for (Map.Entry<String, String> entry : devValues.entrySet()) {
            entry.setValue(entry.getValue().replaceFirst("^https?://[^/]+", base));
        }
    }

    /**
     * Returns a new Handler bound to the main looper on each call.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the environment again on each call; a key missing from the chosen table gives null.
     */
    public static String getConfigValue(String key) {
        WebAppSettings.Environment environment = WebAppSettings.Environment.PRODUCTION;
        if (WebAppSettings.isDevEnvironment()) {
            environment = WebAppSettings.Environment.DEV;
        }
        if (environmentValues == null) {
            return null;
        }
        HashMap<String,String> values = null;
        if (environmentValues.containsKey(environment)) {
            values = environmentValues.get(environment);
        }
        if (values != null) {
            if (values.containsKey(key)) {
                return values.get(key);
            }
            return null;
        }
        new StringBuilder().append("Could not fetch value for key: ").append(key).append(" in environment: ").append(environment.toString());
        return null;
    }

    /**
     * Returns 0 without an activity before any table lookup; otherwise the dp value comes from
     * getScaledDimension, e.g. id 7001 on a 4.7-inch screen is 296 dp.
     */
    public static int dpToPxScaled(int dimenId) {
        if (ActivityTracker.getActivity() == null) {
            return 0;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ActivityTracker.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EnvironmentConfig.getScaledDimension(dimenId), displayMetrics);
    }

    /**
     * Bands: up to 3.7 inches is small, above that and below 5.0 is medium, from 5.0 and below 7.3
     * is large, and 7.3 or more is xlarge. When DeviceInfo has no metrics it reports -1.0, which
     * falls in the small band.
     */
    public static int getScaledDimension(int dimenId) {
        double screenSize = DeviceInfo.getScreenSizeInches();
        SparseArray<Number> dimensions;
        if (screenSize <= 3.7) {
            dimensions = smallScreenDimensions;
        } else if ((screenSize > 3.7) && (screenSize < 5.0)) {
            dimensions = mediumScreenDimensions;
        } else if ((screenSize >= 5.0) && (screenSize < 7.3)) {
            dimensions = largeScreenDimensions;
        } else if (screenSize >= 7.3) {
            dimensions = xlargeScreenDimensions;
        } else {
            dimensions = null;
        }
        // Fall back to the base table when the size class has no entry
        if (dimensions.get(dimenId) == null) {
            dimensions = baseDimensions;
        }
        // Returns the stored Number as an int; for id 2001 on a large screen this is 38, from the
        // table cloned off the base.
        return dimensions.get(dimenId).intValue();
    }
}
