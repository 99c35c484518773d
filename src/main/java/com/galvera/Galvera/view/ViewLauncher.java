package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.view.auth.AuthActivity;
import com.galvera.Galvera.view.auth.ConnectActivity;

import java.util.HashMap;

/**
 * Starts the SDK's screens from the tracked activity. A callback given to launchForResult is kept
 * under an id in the intent; BaseActivity hands the screen's result to it once.
 */
public final class ViewLauncher {
    public enum ViewType {
        AUTH,
        ADD_CONNECTION
    }

    static final String EXTRA_CALLBACK_ID = "galvera_callback_id";
    /**
     * The map is static, so callbacks outlive the launching activity. Both the map and nextId are
     * guarded by locking the map.
     */
    private static final HashMap<Integer, ActivityResultCallback> callbacks = new HashMap<Integer, ActivityResultCallback>();
    private static int nextId = 1;

    private ViewLauncher() {
    }

    public static Intent createIntent(ViewType type) {
        // Every type other than AUTH opens ConnectActivity.
        return new Intent(ActivityTracker.getCurrentActivity(), type == ViewType.AUTH ? AuthActivity.class : ConnectActivity.class);
    }

    public static void launch(Intent intent) {
        Activity activity = ActivityTracker.getCurrentActivity();
        // Precondition: ActivityTracker must have a current activity.
        activity.startActivity(intent);
    }

    public static void launchForResult(Intent intent, ActivityResultCallback callback) {
        int id;
        synchronized (callbacks) {
            // Ids start at 1 and only grow, so pending launches never share an id.
            id = nextId++;
            callbacks.put(id, callback);
        }
        intent.putExtra(EXTRA_CALLBACK_ID, id);
        launch(intent);
    }

    /**
     * Removes and returns the callback the intent was launched with, or null if it was launched
     * without one or its result was already taken.
     */
    static ActivityResultCallback takeCallback(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CALLBACK_ID)) {
            return null;
        }
        synchronized (callbacks) {
            // Removing the callback delivers it at most once; a second take returns null.
            return callbacks.remove(intent.getIntExtra(EXTRA_CALLBACK_ID, 0));
        }
    }
}
