package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.data.RequestParams;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics session of this process: the key every RequestParams carries, and the queue of
 * events that sendEvents posts as {"events": [...]} to kGalveraAnalyticsBaseWebUrlKey + "/events".
 */
public final class SessionManager {
    /**
     * One key per process, because a new random UUID is made when the class loads.
     */
    private static final String sessionKey = UUID.randomUUID().toString();
    private static final ArrayList<RequestParams> queue = new ArrayList<RequestParams>();

    private SessionManager() {
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void addEvent(RequestParams event) {
        synchronized (queue) {
            queue.add(event);
        }
    }

    /**
     * Empties the queue into one POST; if the post fails, its events are dropped.
     */
    public static void sendEvents() {
        final ArrayList<RequestParams> events;
        synchronized (queue) {
            // With nothing queued no request is made.
            if (queue.isEmpty()) {
                return;
            }
            // Copy and clear happen under the same lock as addEvent, so an event added meanwhile
            // goes into the next batch, and none is lost or sent twice.
            events = new ArrayList<RequestParams>(queue);
            queue.clear();
        }
        JSONArray list = new JSONArray();
        for (RequestParams event : events) {
            list.put(event.toJson());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", list);
        } catch (JSONException e) {
            // a JSONArray is always a valid value
        }
        String url = EnvironmentConfig.getConfigValue("kGalveraAnalyticsBaseWebUrlKey") + "/events";
        // Every callback is empty, so the outcome is ignored and failed events are not queued
        // again.
        ApiClient.request(ApiClient.HttpMethod.POST, url, body, new ApiCallback() {
            @Override
            public void onProgress(long bytesWritten) {
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }
}
