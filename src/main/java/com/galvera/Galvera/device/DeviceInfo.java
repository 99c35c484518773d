/*
 * Answers device questions for the tracked activity: screen diagonal and size class, network type
 * and speed, hardware features, permissions, root hints and the developer setting that destroys
 * activities. Display metrics are loaded lazily into a static field, first from the static
 * initializer and again on each size query until an activity with a usable display exists, and are
 * then reused. Network answers all come from getActiveNetworkInfo. Most methods fall back to a
 * default value when no activity is tracked, while the camera, microphone and permission checks
 * require one.
 */
package com.galvera.Galvera.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvera.Galvera.communication.ActivityTracker;

import java.io.File;
import java.lang.reflect.Method;

public final class DeviceInfo {
    private static DisplayMetrics metrics = null;
    /**
     * -1.0 marks a size not computed yet; it stays -1.0 while no metrics are available.
     */
    private static double screenSizeInches = -1.0d;
    private static int reservedValue = -1;
    /**
     * Cached screenLayout bits from the configuration; -1 means not read yet.
     */
    private static int screenLayout = -1;
    private static int spareValue = -1;
    /**
     * The "Do not keep activities" dialog currently shown; it is cleared on dismiss, so at most
     * one exists at a time.
     */
    private static AlertDialog dialog = null;

    static {
        loadDisplayMetrics();
    }

    /**
     * Reads always_finish_activities through reflection, from Settings.Global on API 17
     * (JELLY_BEAN_MR1) and later, else from Settings.System; any failure leaves the value at 0.
     * When the value is 1 it logs a warning, shows the dialog if none is shown, and returns true.
     */
    public static boolean isAlwaysFinishActivitiesEnabled() {
        Activity activity = ActivityTracker.getActivity();
        Context baseContext = null;
        int alwaysFinish = 0;
        boolean enabled = false;

        if (activity != null) {
            baseContext = activity.getBaseContext();
        }

        if (baseContext != null) {
            String table = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "Global" : "System";

            Class settingsClass = null;

            try {
                settingsClass = Class.forName("android.provider.Settings");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (settingsClass != null) {
                Class cls = null;

                try {
                    cls = Class.forName("android.provider.Settings$" + table);
                } catch (Exception e2) {
                }

                if (cls != null) {
                    Method method = null;

                    try {
                        method = cls.getMethod("getInt", ContentResolver.class, String.class, Integer.TYPE);
                    } catch (Exception e3) {
                    }
                    if (method != null) {
                        try {
                            // Passing 0 as the default makes an unset setting read as off.
                            alwaysFinish = ((Integer) method.invoke(null, baseContext.getContentResolver(), "always_finish_activities", 0)).intValue();
                        } catch (Exception e4) {
                            alwaysFinish = 0;
                        }
                    }
                } else {
                    alwaysFinish = 0;
                }
            }
        } else {
            alwaysFinish = 0;
        }

        if (alwaysFinish == 1) {
            GalveraLogger.warning("Please turn off \"Do not keep activities\" setting from Settings > Developer options");

            // The dialog can only be reached here with a non-null activity, because alwaysFinish stays 0
            // when the activity is null.
            if (dialog == null) {
                AlertDialog.Builder dialogBuilder;
                dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("ClipShare Couldn't Open");
                dialogBuilder.setMessage("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
                dialog = dialogBuilder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });

                // Only show is run through runOnUiThread, which runs it at once when already on
                // the UI thread; building the dialog happens on the calling thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }

            enabled = true;
        }

        return enabled;
    }

    /**
     * Scans the whole feature list for an exact name match; entries with a null name are skipped.
     */
    private static final boolean hasSystemFeature(Context context, String feature) {
        for (FeatureInfo featureInfo : context.getPackageManager().getSystemAvailableFeatures()) {
            if (featureInfo.name != null && featureInfo.name.equals(feature)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false when no activity is tracked, without asking the package manager.
     */
    public static final boolean isPackageInstalled(String packageName) {
        Activity activity = ActivityTracker.getActivity();
        boolean installed = false;

        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            try {
                // Only the absence of an exception matters here.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }

        return installed;
    }

    /**
     * Tablet means a diagonal over 6.7 inches; with no metrics the size is -1.0, so this gives
     * false.
     */
    public static boolean isTablet() {
        return getScreenSizeInches() > 6.7d;
    }


    /**
     * True only when the package manager reports the permission granted to this app's own package.
     */
    private static final boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only screens over 5.4 and up to 6.7 inches give false; screens over 6.7 inches and an
     * unknown size of -1.0 both give true.
     */
    public static boolean isPhoneSized() {
        boolean phoneSized = true;
        if (!isTablet() && getScreenSizeInches() > 5.4d) {
            phoneSized = false;
        }

        return phoneSized;
    }

    /**
     * Wi-Fi counts as fast; on mobile the subtypes listed with the true branch count as fast, and
     * the other listed subtypes and any unlisted one count as slow; other network types and no
     * network give false.
     */
    public static boolean isMobileDataFast() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (activeNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                // default shares the false branch, so any subtype not listed below returns false.
                default:
                    return false;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
            }
        }

        return false;
    }

    public static String getConnectionType() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }

            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }

        return "none";
    }

    /**
     * Averages two diagonal estimates in inches. Example: 1080 x 1920 pixels at densityDpi 480
     * gives sqrt(2.25² + 4²) ≈ 4.59, and at xdpi = ydpi = 440 gives sqrt(2.45² + 4.36²) ≈ 5.01, so
     * the result is about 4.80.
     */
    public static double getScreenSizeInches() {
        loadDisplayMetrics();

        if (hasDisplayMetrics()) {
            // Average of the diagonal estimated from densityDpi and from the x/y dpi
            screenSizeInches = (Math.sqrt(Math.pow((double) metrics.widthPixels / metrics.densityDpi, 2.0d) + Math.pow((double) metrics.heightPixels / metrics.densityDpi, 2.0d)) + Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2.0d) + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0d))) / 2.0d;
        }

        if (hasDisplayMetrics() && screenSizeInches == -1.0d) {
            screenSizeInches = 4.5d;
        }

        // Returns -1.0 when no usable metrics have been loaded.
        return screenSizeInches;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Reads the configuration once and caches it; with no activity before the first read it
     * returns -1, and a later call tries again.
     */
    public static int getScreenLayout() {
        Activity activity = ActivityTracker.getActivity();
        if (activity != null && screenLayout == -1) {
            screenLayout = activity.getResources().getConfiguration().screenLayout;
        }

        return screenLayout;
    }

    public static boolean isWifiConnected() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();

        // Unlike getConnectionType, this also requires isConnected, so a Wi-Fi network that is not
        // yet connected gives false here but "wifi" there.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
    }

    public static boolean hasFrontCamera() {
        return hasSystemFeature(ActivityTracker.getActivity().getBaseContext(), "android.hardware.camera.front");
    }

    public static boolean hasMicrophone() {
        return hasSystemFeature(ActivityTracker.getActivity().getBaseContext(), "android.hardware.microphone");
    }

    public static boolean hasRecordAudioPermission() {
        return hasPermission(ActivityTracker.getActivity().getBaseContext(), "android.permission.RECORD_AUDIO");
    }

    public static boolean hasCameraPermission() {
        return hasPermission(ActivityTracker.getActivity().getBaseContext(), "android.permission.CAMERA");
    }

    /**
     * Two checks: a build tagged test-keys, or the presence of Superuser.apk in the system app
     * folder; an error while checking the file leaves the result false.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        boolean rooted = tags != null && tags.contains("test-keys");
        if (!rooted) {
            try {
                if (new File("/system/app/Superuser.apk").exists()) {
                    rooted = true;
                }
            } catch (Exception e) {
            }
        }

        return rooted;
    }

    /**
     * Loads only while no usable metrics are stored, so once a display has been read the stored
     * metrics are reused and never refreshed.
     */
    private static void loadDisplayMetrics() {
        if (!hasDisplayMetrics()) {
            Activity activity = ActivityTracker.getActivity();
            if (activity != null && activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null) {
                metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
        }
    }

    /**
     * Metrics count as usable unless they are missing or both width and height are zero or less; a
     * single nonpositive side still counts as usable.
     */
    private static boolean hasDisplayMetrics() {
        boolean hasMetrics = true;

        DisplayMetrics displayMetrics = metrics;
        if(displayMetrics == null) {
            return false;
        }

        if (displayMetrics != null && metrics.widthPixels <= 0) {
            if (metrics.heightPixels <= 0) {
                hasMetrics = false;
            }
        }

        return hasMetrics;
    }

    /**
     * Returns null with no activity, with no ConnectivityManager, or when the lookup throws; the
     * warning attributes that case to a missing network-state permission.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        Activity activity = ActivityTracker.getActivity();
        NetworkInfo networkInfo = null;
        if (activity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }

            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                GalveraLogger.warning("Could not fetch active network info, maybe you are missing ACCESS_NETWORK_STATE permissions.");
            }
        }

        return networkInfo;
    }
}
