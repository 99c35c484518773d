package com.galvera.Galvera.communication.http;

/**
 * Callback of ApiClient.request: the reply as a JSONObject, JSONArray or text, on the main thread.
 */
public interface ApiCallback extends ProgressListener<Object> {
}
