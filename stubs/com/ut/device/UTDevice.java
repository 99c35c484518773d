// Stand-in for the UTDevice SDK: makes one random device id on first use and keeps it in its own
// SharedPreferences, so later calls (and later runs) get the same id.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class UTDevice {

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ut_device", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
            Log.i("UTDevice", "made utdid " + id);
        }
        return id;
    }
}
