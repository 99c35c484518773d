package com.galvera.Galvera.view;

import android.app.Activity;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Base of the SDK's screens. The result goes to the callback the screen was launched with, once;
 * a screen finished without a result reports 0 (cancel).
 */
public class BaseActivity extends Activity {
    public void finishWithResult(int resultCode, Bundle extras) {
        deliverResult(resultCode, extras);
        // Delivers first, so the cancel in finish finds the callback already taken.
        finish();
    }

    @Override
    public void finish() {
        // Runs on every finish, so a screen closed without a result reports 0.
        deliverResult(0, null);
        super.finish();
    }

    private void deliverResult(int resultCode, Bundle extras) {
        ActivityResultCallback callback = ViewLauncher.takeCallback(getIntent());
        if (callback != null) {
            callback.onResult(resultCode, getIntent(), extras != null ? extras : new Bundle());
        }
    }
}
