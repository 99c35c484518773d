/*
 * Collects request parameters in a map and turns them into a JSONObject for sending. Both
 * constructors make sure "ts", the current time in epoch milliseconds, and "session_key" from
 * SessionManager are present. When built from JSON, the object's own values are copied first and
 * only the missing ones are filled in.
 */
package com.galvera.Galvera.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import com.galvera.Galvera.communication.SessionManager;
import com.galvera.Galvera.device.GalveraLogger;

import org.json.JSONObject;

public final class RequestParams {

    /**
     * Created lazily by putParam; a later put under an existing name replaces the earlier value.
     */
    private HashMap<String, Object> params = null;


    public RequestParams(JSONObject json) {
        populate(json);
    }

    public RequestParams() {
        putParam("ts", new Date().getTime());
        putParam("session_key", SessionManager.getSessionKey());
    }

    public final void putParam(String name, Object value) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        if (params != null) {
            params.put(name, value);
        }
    }


    public JSONObject toJson() {
        // params is set by both constructors because each puts "ts", so it is never null here.
        return new JSONObject(params);
    }

    private boolean hasParam(String key) {
        if (params == null) {
            return false;
        }
        if (params.containsKey(key)) {
            return true;
        }
        return false;
    }


    private void populate(JSONObject metadata) {
        if (metadata != null) {
            // A value that throws while being read is logged and skipped, and copying continues
            // with the next key.
            Iterator<String> iter = metadata.keys();
            String key = null;
            Object value = null;
            while (iter.hasNext()) {
                key = iter.next();
                value = null;
                try {
                    value = metadata.get(key);
                    if (value != null) {
                        putParam(key, value);
                    }
                } catch (Exception e) {
                    GalveraLogger.info("Problems inserting property: " + e.getMessage());
                }
            }
            iter = null;
            key = null;
            value = null;
        }

        // A "ts" taken from the metadata is kept as is, even if it is older than now.
        if (!hasParam("ts")) {
            putParam("ts", new Date().getTime());
        }

        if (!hasParam("session_key")) {
            putParam("session_key", SessionManager.getSessionKey());
        }
    }


}
