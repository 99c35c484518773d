package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Result of the auth view; failures reach login listeners as errors.
 */
final class b$8 implements ActivityResultCallback {
    @Override
    public final void onResult(int resultCode, Intent intent, Bundle intentData) {
        Exception error = null;
        // result codes: 0 canceled, 1 failed, 2 completed
        switch (resultCode) {
            case 0:
                // authentication was canceled
                error = new Exception("Auth canceled");
                break;
            case 1:
                error = new Exception("Auth failed, invalid clientId/secret/redirectUri?");
                break;
            case 2:
                // authentication completed successfully
                String dataString = intentData.getString("data");
                try {
                    JSONObject loginInfo = new JSONObject(dataString);
                    final String accessToken = loginInfo.getString("access_token");
                    final String scopeString = loginInfo.getString("scope");
                    final String[] scopesArray = scopeString.split(",");
                    ArrayList<String> scopeList = new ArrayList<String>();
                    for (String scope : scopesArray) {
                        scopeList.add(scope);
                    }
                    // Returns because success is reported later, by MeCallback, once /me answers.
                    b.access$1300(accessToken);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                break;
            default:
                // Unknown codes return without notifying anyone, so queued listeners stay pending.
                return;
        }
        b.access$1200(error);
    }
}
