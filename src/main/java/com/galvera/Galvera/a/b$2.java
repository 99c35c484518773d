package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Result of the add-connection view passed to the caller's callback; any other result code is
 * ignored.
 */
final class b$2 implements ActivityResultCallback {

    final ConnectionListener val$a;
    final String val$b;

    b$2(ConnectionListener callback, String serviceName) {
        this.val$a = callback;
        val$b = serviceName;
    }

    @Override
    public final void onResult(int resultCode, Intent intent, Bundle customData) {
        // result codes: 0 canceled, 1 failed, 2 completed
        switch (resultCode) {
            case 0:
                // authentication was canceled
                val$a.onError(new Exception("Auth canceled"));
                break;
            case 1:
                val$a.onError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
                break;
            case 2:
                // authentication completed successfully
                val$a.onConnected();
                break;
        }
    }
}
