package com.galvera.Galvera.view;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Opens pages outside the SDK's screens (terms, privacy) in the system's browser.
 */
public final class UrlRouter {
    public enum OpenMode {
        NEW_ACTIVITY
    }

    private UrlRouter() {
    }

    /**
     * The browser reports no result, so the callback is not called.
     */
    public static void open(String url, OpenMode mode, boolean flagA, boolean flagB, ActivityResultCallback callback) {
        // Uri.parse does no checking. If no app handles the intent, startActivity throws
        // ActivityNotFoundException.
        ViewLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
