/*
 * Checks that clientId, clientSecret and redirectUri are each non-null and at least two characters
 * long, logging and collecting the name of each one that fails. When any fails and AppInfo does
 * not report the app as release-signed, a long toast naming the missing fields is posted to the
 * main thread. Callers set the three public fields before calling isConfigValid, which returns the
 * result of that one check.
 */
package com.galvera.Galvera.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.data.AppInfo;
import com.galvera.Galvera.device.GalveraLogger;

public final class CredentialsValidator {
    public static String clientId;
    public static String clientSecret;
    public static String redirectUri;
    /**
     * Comma-separated names of the fields that failed during the current isConfigValid call; null
     * between calls.
     */
    private static String missingFields;

    /**
     * Joins names with ", ", so failures of clientId and redirectUri give "clientId, redirectUri".
     */
    private static void addMissingField(String field) {
        if (missingFields == null) {
            missingFields = field;
        } else {
            missingFields += ", " + field;
        }
    }

    public static boolean isConfigValid() {
        boolean valid = true;

        if (clientId == null || clientId.length() < 2) {
            valid = false;
            GalveraLogger.info("ClipShare clientId not set or invalid");
            addMissingField("clientId");
        }

        if (clientSecret == null || clientSecret.length() < 2) {
            valid = false;
            GalveraLogger.info("ClipShare clientSecret not set or invalid");
            addMissingField("clientSecret");
        }

        if (redirectUri == null || redirectUri.length() < 2) {
            valid = false;
            GalveraLogger.info("ClipShare redirectUri not set or invalid");
            addMissingField("redirectUri");
        }

        // The toast is shown only for builds that AppInfo does not report as release-signed; a
        // release build only gets the log lines.
        if (!valid && !AppInfo.isReleaseSigned(ActivityTracker.getActivity())) {
            // The message is built before missingFields is reset below, so the posted runnable
            // keeps the full list.
            final String message = "You have not configured the following: " +
                    missingFields + ". ClipShare will not open or function properly.";
            // Posted to the main looper because a Toast needs a looper thread; the activity is
            // looked up again when the runnable runs, and no toast is shown if none is tracked by
            // then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivityTracker.getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The list is reset after every check, so each call lists only its own missing fields.
        missingFields = null;

        return valid;
    }
}
