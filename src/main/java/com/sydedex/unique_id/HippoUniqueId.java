/*
 * Returns a device identifier, caching it in a static field and in UniqueIdCacheManager's store. A
 * new one is created through UTDevice only when neither holds a non-empty value.
 */
package com.sydedex.unique_id;

import android.content.Context;
import android.util.Log;

import com.ut.device.UTDevice;

public class HippoUniqueId {

    private static final String TAG = "hippo_sdk";

    private static String uniqueId;

    public static String uniqueId(Context context) {
        if (uniqueId != null&&!"".equals(uniqueId)) {
            return uniqueId;
        }
        // A null or empty value here leads to generating a new ID, which is saved back through
        // UniqueIdCacheManager.
        uniqueId = UniqueIdCacheManager.readUniqueId(context);
        if (uniqueId == null || "".equals(uniqueId)) {
            //创建UniqueId
            new UTDevice();
            uniqueId = UTDevice.getUtdid(context);
            UniqueIdCacheManager.saveUniqueId(context, uniqueId);

            Log.i(TAG, "[HippoUniqueId] generate unique id:" + uniqueId);
        }
        return uniqueId;
    }

}
