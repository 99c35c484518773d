/*
 * Holds app-wide defaults and builds the JSON settings object that describes this device and app
 * to the web app. buildWebAppSettings first gathers signing, package and installer details from
 * AppInfo, each in its own try so that a failure leaves only that value at its default. It then
 * adds fixed capability flags, device facts from DeviceInfo and DeviceId, the client id from
 * CredentialsValidator and the current theme. currentEnvironment, set to PRODUCTION at load, is
 * the switch that EnvironmentConfig reads through isDevEnvironment.
 */
package com.galvera.Galvera.config;

import android.app.Activity;
import android.os.Build;

import com.galvera.Galvera.app.ThemeLoader;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.social.FacebookSupport;
import com.galvera.Galvera.data.AppInfo;
import com.galvera.Galvera.device.DeviceId;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLogger;
import com.galvera.Galvera.view.BaseActivity;

import org.json.JSONObject;

public final class WebAppSettings {
    /**
     * These defaults are public and non-final, so callers can overwrite the values set in the
     * static block.
     */
    public static boolean webAppEnabled;
    public static int defaultPlatform;
    public static int defaultPlayerMode;
    public static Environment currentEnvironment;

    static {
        WebAppSettings.webAppEnabled = true;
        WebAppSettings.defaultPlatform = ConnectionKind.TYPE_ONE;
        WebAppSettings.defaultPlayerMode = PlayerMode.SMALL_MODE;
        WebAppSettings.currentEnvironment = Environment.PRODUCTION;
    }

    /**
     * True only when a tracked activity's package name contains the fixed substring; no activity
     * or a null package name gives false.
     */
    public static boolean isStandaloneApp() {
        final Activity activity = ActivityTracker.getActivity();
        if (activity != null) {
            final String packageName = activity.getComponentName().getPackageName();
            if (packageName != null) {
                if (packageName.contains("com.galvera.everyplayapp")) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Read by EnvironmentConfig.getConfigValue to choose between the DEV and PRODUCTION tables.
     */
    public static boolean isDevEnvironment() {
        return WebAppSettings.currentEnvironment != null && WebAppSettings.currentEnvironment == Environment.DEV;
    }

    /**
     * Checks both conditions and logs each missing one before returning, so a call with neither
     * logs two lines.
     */
    public static boolean canOpenGalvera() {
        boolean hasListener = false;
        boolean hasActivity = false;
        if (ActivityTracker.hasListener()) {
            hasListener = true;
        }

        if (ActivityTracker.getActivity() != null) {
            hasActivity = true;
        }

        if (!hasListener) {
            GalveraLogger.info("ClipShare listener not set");
        }

        if (!hasActivity) {
            GalveraLogger.info("Activity not set");
        }

        return hasListener && hasActivity;
    }

    /**
     * A null activity gives false, because instanceof is false for null.
     */
    public static boolean isPlayerView() {
        return ActivityTracker.getActivity() instanceof BaseActivity;
    }

    /**
     * Integer constants for connection kinds, 1 to 4; TYPE_ONE is the default held in
     * defaultPlatform.
     */
    public final static class ConnectionKind {
        private static final int[] typeValues;
        public static final int TYPE_ONE;
        public static final int TYPE_TWO;
        public static final int TYPE_THREE;
        public static final int TYPE_FOUR;

        static {
            TYPE_ONE = 1;
            TYPE_TWO = 2;
            TYPE_THREE = 3;
            TYPE_FOUR = 4;
            typeValues = new int[] { 1, 2, 3, 4 };
        }

        protected ConnectionKind() {
        }
    }

    public enum Environment
    {
        PRODUCTION,
        DEV
    }

    /**
     * Player mode constants; SMALL_MODE is the default held in defaultPlayerMode.
     */
    public static final class PlayerMode
    {
        private static final int[] modeValues;
        public static final int SMALL_MODE;
        public static final int LARGE_MODE;
        static {
            SMALL_MODE = 1;
            LARGE_MODE = 2;
            modeValues = new int[] { 1, 2 };
        }

        protected PlayerMode() {
        }
    }

    /**
     * Returns the object even if filling it throws; in that case it holds only the keys put before
     * the failure.
     */
    public static JSONObject buildWebAppSettings() {
        JSONObject settings = new JSONObject();
        Activity activity = ActivityTracker.getActivity();
        // Defaults kept if the matching AppInfo call throws: sandbox stays true, and the other
        // three stay null and are then left out of the JSON.
        boolean sandbox = true;
        String keyHash = null;
        String packageName = null;
        String installerPackageName = null;

        try {
            // sandbox is the inverse of release signing, so a build that is not release-signed
            // reports sandbox true.
            sandbox = !AppInfo.isReleaseSigned(activity);
        }
        catch (Exception e) {}

        try {
            keyHash = AppInfo.getSignatureHash(activity);
        }
        catch (Exception e) {}

        try {
            packageName = AppInfo.getPackageName(activity);
        }
        catch (Exception e) {}

        try {
            installerPackageName = AppInfo.getInstallerPackage(activity);
        }
        catch (Exception exception) {}

        try {
            settings.put("version", "1");
            settings.put("build", "1600");
            settings.put("platform", "android");
            settings.put("platformVersion", Build.VERSION.SDK_INT);
            settings.put("deviceType", DeviceInfo.getDeviceModel() + ";" + DeviceInfo.getScreenLayout());
            settings.put("tablet", DeviceInfo.isTablet());
            settings.put("webview", true);
            settings.put("standaloneApp", isStandaloneApp());
            settings.put("sandbox", sandbox);
            settings.put("jailbroken", DeviceInfo.isRooted());
            settings.put("hasRespondsTo", true);
            settings.put("hasNativeAuth", true);
            settings.put("hasNativePlayer", true);
            settings.put("hasNativeTopBar", true);
            settings.put("hasNativeTopBarActionButton", true);
            // Both top-bar heights are 45 dp converted to pixels; with no tracked activity dpToPx
            // gives 0.
            settings.put("nativeTopBarHeightLandscape", EnvironmentConfig.dpToPx(45));
            settings.put("nativeTopBarHeightPortrait", EnvironmentConfig.dpToPx(45));
            settings.put("hasNativeTopBarOverlay", true);
            settings.put("hasOAuth2", false);
            settings.put("hasSessionSupport", true);
            settings.put("canUseAdvertisingTracking", true);
            settings.put("deviceId", DeviceId.getHashedDeviceId());
            // These identifier keys all get the same fixed string from getPlaceholderId; only
            // deviceId carries a value derived from the device.
            settings.put("openUDID", DeviceId.getPlaceholderId());
            settings.put("odin1", DeviceId.getPlaceholderId());
            settings.put("unhashedAdvertisingIndentifier", DeviceId.getPlaceholderId());
            settings.put("advertisingIdentifier", DeviceId.getPlaceholderId());
            settings.put("macAddress", DeviceId.getPlaceholderId());
            settings.put("clientId", CredentialsValidator.clientId);
            settings.put("hasFacebookSDK", FacebookSupport.isSdkAvailable());
            // The theme is stored as a JSON string, not as a nested object.
            JSONObject theme = ThemeLoader.toJson(ThemeLoader.getTheme());
            if (theme != null) {
                settings.put("theme", theme.toString());
            }
            // Optional values are added only when known, so the key is absent rather than null.
            if (keyHash != null) {
                settings.put("keyHash", keyHash);
            }
            if (packageName != null) {
                settings.put("packageName", packageName);
            }
            if (installerPackageName != null) {
                settings.put("installerPackageName", installerPackageName);
            }
            return settings;
        } catch (Exception e) {
            GalveraLogger.error("Error while creating webapp settings: ");
            e.printStackTrace();
        }

        return settings;
    }
}
