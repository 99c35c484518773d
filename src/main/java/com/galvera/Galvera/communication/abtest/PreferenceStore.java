/*
 * Hands out A/B test alternatives and reports selections and conversions for the current identity.
 * Alternatives come from the static selections map and default to "control". getTestAlternative
 * caches them per test id, so the reporting inside selectAlternative runs once per test while the
 * cache holds it. Each report posts JSON to the API under the configured base URL, queues an event
 * through SessionManager and then asks it to send. loadTests sets the identity that every later
 * report carries, so it has to run first; before that, reports carry a null identity.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.SessionManager;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.data.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceStore {
	/**
	 * Test id to chosen alternative; a test absent here resolves to "control" and is never
	 * reported.
	 */
	private static HashMap<String, String> selections = new HashMap<String, String>();
	/**
	 * Test id to flag; true silences reporting, but the stored alternative is still returned.
	 */
	private static HashMap<String, Boolean> suppressed = new HashMap<String, Boolean>();
	private static HashMap<String, String> cache = new HashMap<String, String>();
	private static ArrayList<AbTestListener> listeners = new ArrayList<AbTestListener>();
	private static boolean loaded = false;
	private static int pendingRequests = 0;
	private static String identity;

	public static String getTestAlternative(String testId) {
		// The first call stores whatever selectAlternative returns, "control" included, so later
		// calls neither report again nor see changes made to selections afterwards.
		if (!cache.containsKey(testId)) {
			cache.put(testId, selectAlternative(testId));
		}
		return cache.get(testId);
	}

	/**
	 * Keeps the auth screen's token reply; nothing reads it back.
	 */
	public static void setAuth(android.content.Context context, com.galvera.Galvera.view.auth.AuthInfo auth) {
		context.getSharedPreferences("GalveraAuthPrefsFile", android.content.Context.MODE_PRIVATE).edit().putString("auth", auth.json.toString()).commit();
	}

	public static void addListener(AbTestListener listener) {
		PreferenceStore.listeners.add(listener);
	}

	public static boolean isLoaded() {
		return PreferenceStore.loaded;
	}
	
	/**
	 * Called directly, this reports on every call, unlike getTestAlternative.
	 */
	public static String selectAlternative(String testId) {
		String result = "control";
		if (selections.containsKey(testId)) {
			result = selections.get(testId);
			if (!isSuppressed(testId)) {
				postSelection(testId, result);
				RequestParams data = new RequestParams();
				data.putParam("eventType", "selection");
				data.putParam("identity", identity);
				data.putParam("testId", testId);
				data.putParam("alternative", result);
				SessionManager.addEvent(data);
				SessionManager.sendEvents();
			}
		}
		return result;
	}
	
	/**
	 * Returns the live map, so a caller's changes are seen by selectAlternative and
	 * recordConversion.
	 */
	public static HashMap<String, String> getSelections() {
		return selections;
	}
	
	public static void removeListener(AbTestListener listener) {
		listeners.remove(listener);
	}
	
	private static void postSelection(final String testId, final String selection) {
		// The base value is joined as-is, so for base "B/" and test "t1" the URL is
		// "B/abtest/tests/t1/selections"; the base needs its trailing separator.
		String url = EnvironmentConfig.getConfigValue("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/selections", new Object[] { testId });
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("identity", identity);
			jsonObject.put("selection", selection);
		}
		catch (JSONException e) {
			// A failed put is only printed; the request still goes out with whatever fields were
			// set.
			e.printStackTrace();
		}
		ApiClient.request(ApiClient.HttpMethod.POST, url, jsonObject, new ApiCallback() {
			@Override
			public void onProgress(long bytesWritten) {
			}
			
			@Override
			public void onSuccess(Object result) {
			}
			
			@Override
			public void onError(Exception exception) {
				// retry after five seconds; the timer's thread ends with its one task
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// identity is read again on each attempt, so a loadTests call between
						// retries changes what the retry sends.
						timer.cancel();
						postSelection(testId, selection);
					}
				}, 5000);
			}
		});
	}
	
	public static void recordConversion(final String testId) {
		// Conversions are only posted for tests that have a selection and are not suppressed.
		if (selections.containsKey(testId) && !isSuppressed(testId)) {
			postConversion(testId);
			RequestParams data = new RequestParams();
			data.putParam("eventType", "conversion");
			data.putParam("identity", identity);
			data.putParam("testId", testId);
			SessionManager.addEvent(data);
			SessionManager.sendEvents();
		}
	}

	/**
	 * identity is replaced on every call, but loaded is never reset, so the loadTests event goes
	 * out only once per process.
	 */
	public static void loadTests(final String account) {
		identity = account;
		if (!loaded) {
			loaded = true;
			RequestParams data = new RequestParams();
			data.putParam("eventType", "loadTests");
			data.putParam("identity", identity);
			SessionManager.addEvent(data);
			SessionManager.sendEvents();
		}
	}
	
	// tests without a known state are not suppressed
	private static boolean isSuppressed(String testId) {
		if (suppressed.containsKey(testId)) {
			return suppressed.get(testId).booleanValue();
		}
		return false;
	}
	
	private static void postConversion(final String testId) {
		// Same URL joining and retry pattern as postSelection; the body carries only the identity.
		String url = EnvironmentConfig.getConfigValue("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/conversions", new Object[] { testId });
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("identity", identity);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.request(ApiClient.HttpMethod.POST, url, jsonObject, new ApiCallback() {
			@Override
			public void onProgress(long bytesWritten) {
			}

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(Exception exception) {
				// retry after five seconds; the timer's thread ends with its one task
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						postConversion(testId);
					}
				}, 5000);
			}
		});
	}
}
