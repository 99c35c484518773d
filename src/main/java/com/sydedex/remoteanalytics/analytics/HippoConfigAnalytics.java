package com.sydedex.remoteanalytics.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sydedex.remoteanalytics.remoteConfig.ConstantDefaults;
import com.sydedex.unique_id.HippoUniqueId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hippo's own event analytics. Events and the remote-config defaults are kept in one
 * SharedPreferences store (the event list under "events") and written to the log; no remote
 * endpoint is called.
 *
 * Schedule (the config gives the type and value no meaning, so this class sets its own): an empty
 * type means always on. Type "date" with value "yyyy-MM-dd,yyyy-MM-dd" (either
 * side may be empty) turns analytics on only between those days, both included. Other types do
 * not switch it off.
 */
public class HippoConfigAnalytics {

    public static final String TAG = "HippoConfigAnalytics";
    public static final String PREFS = "hippo_config_analytics";
    public static final String KEY_EVENTS = "events";

    private static final HippoConfigAnalytics instance = new HippoConfigAnalytics();
    /**
     * Static and never reset, so once it is on it stays on.
     */
    private static boolean debug;

    private Context context;
    private String appId;
    private String appSecret;
    private String channel;
    private String scheduleType = "";
    private String scheduleValue = "";

    public static HippoConfigAnalytics getInstance() {
        return instance;
    }

    public static void openDebugLog() {
        debug = true;
    }

    public static void schedule(String scheduleType, String scheduleValue) {
        // Null becomes "", so clearing the schedule means analytics is always on.
        instance.scheduleType = scheduleType == null ? "" : scheduleType;
        instance.scheduleValue = scheduleValue == null ? "" : scheduleValue;
        if (debug) {
            Log.d(TAG, "schedule type=" + scheduleType + ", value=" + scheduleValue);
        }
    }

    /**
     * The schedule is re-read on every call, so a later schedule() takes effect at once.
     */
    public boolean isEnableHippoConfigAnalytics() {
        if (!"date".equals(scheduleType)) {
            return true;
        }
        // The appended comma and limit -1 guarantee at least two parts. "a" gives ["a", ""],
        // meaning a start day only. "a,b" gives ["a", "b", ""], and parts after the second are
        // ignored.
        String[] range = (scheduleValue + ",").split(",", -1);
        // yyyy-MM-dd is fixed-width with the largest field first, so comparing as text orders the
        // days correctly. Locale.US keeps the digits ASCII. "Today" is in the device's time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String from = range[0].trim();
        String to = range[1].trim();
        // Both ends are inclusive, and an empty end leaves that side open. A value not in this
        // format is still compared as text.
        return (from.isEmpty() || today.compareTo(from) >= 0) && (to.isEmpty() || today.compareTo(to) <= 0);
    }

    /**
     * Keeps the app's keys and seeds the built-in remote-config values once.
     */
    public static void init(Context context, String appId, String appSecret, String channel) {
        // The application context avoids holding on to an activity.
        instance.context = context.getApplicationContext();
        instance.appId = appId;
        instance.appSecret = appSecret;
        instance.channel = channel;
        SharedPreferences prefs = store();
        Map<String, String> values = new HashMap<>();
        // Every stored entry, including the events list, goes into values and is written back as a
        // string.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
        // ConstantDefaults gets the stored values in a mutable map. Whatever it leaves there is
        // saved.
        new ConstantDefaults().constantDefaults(instance.context, values);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        // apply() updates the in-memory store at once, so the next store() call sees the change
        // before it reaches disk.
        editor.apply();
        if (debug) {
            Log.d(TAG, "init appId=" + appId + ", channel=" + channel + ", defaults=" + values.keySet());
        }
    }

    public static void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    public static void sendEvent(String eventName, Map<String, String> params) {
        // Events sent before init are dropped, not queued.
        if (instance.context == null) {
            Log.w(TAG, "event " + eventName + " dropped: not initialized");
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            // Null params are stored as an empty object.
            event.put("params", new JSONObject(params == null ? new HashMap<String, String>() : params));
            event.put("appId", instance.appId);
            event.put("channel", instance.channel);
            event.put("uniqueId", HippoUniqueId.uniqueId(instance.context));
            event.put("time", System.currentTimeMillis());
            SharedPreferences prefs = store();
            // Each event reads the whole stored list, appends to it and writes it back.
            JSONArray events = new JSONArray(prefs.getString(KEY_EVENTS, "[]"));
            events.put(event);
            prefs.edit().putString(KEY_EVENTS, events.toString()).apply();
            Log.i(TAG, "event " + event);
        } catch (Exception e) {
            Log.e(TAG, "event " + eventName + " not stored: " + e.getMessage());
        }
    }

    private static SharedPreferences store() {
        // Precondition: init has set context.
        return instance.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
