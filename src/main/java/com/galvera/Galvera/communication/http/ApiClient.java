/*
 * Builds Apache HttpClient requests and runs them on AsyncTask's shared pool through one static
 * client. request sends a JSON or raw body wrapped in a ProgressHttpEntity, sorts the reply into
 * success or error and posts that to EnvironmentConfig's main handler. execute does the same for
 * an HttpCallback, passing the status and text instead of parsing them. createRequest adds the
 * bearer token. buildUrl, appendPath and addQueryParam compose the addresses.
 */
package com.galvera.Galvera.communication.http;

import android.os.AsyncTask;

import com.galvera.Galvera.a.AccountManager;
import com.galvera.Galvera.config.EnvironmentConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;


import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP calls to the Galvera API. Paths starting with "/" are resolved against kGalveraAPIURLKey,
 * absolute URLs are used as given. Requests run on a background pool; replies are handed to the
 * callbacks on the main thread (body upload progress is reported from the sending thread).
 */
public final class ApiClient {
    public enum HttpMethod {
        GET,
        POST,
        PUT
    }

    /**
     * Built once at class load and shared by every call; TLS connections go through
     * TlsSocketFactory.
     */
    private static final HttpClient client = HttpClients.custom().setSSLSocketFactory(new TlsSocketFactory()).build();

    private ApiClient() {
    }

    public static void request(HttpMethod method, String pathOrUrl, JSONObject body, ApiCallback callback) {
        // A null body sends no entity; otherwise the JSON text is sent with an application/json
        // content type.
        HttpEntity entity = body == null ? null : new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
        request(method, pathOrUrl, entity, callback);
    }

    /**
     * A 2xx reply goes to onSuccess: the body stream for a ResourceCallback, otherwise a JSONObject
     * or JSONArray when the body is one, else the text. Other statuses give an
     * HttpResponseException, failures their exception, to onError.
     */
    public static void request(HttpMethod method, String pathOrUrl, HttpEntity body, final ApiCallback callback) {
        // The request and its Authorization header are built on the calling thread, so the token
        // is the one current at call time.
        final HttpUriRequest request = createRequest(method, pathOrUrl);
        // GET requests can't carry an entity, so a body passed with GET is ignored.
        if (body != null && request instanceof HttpEntityEnclosingRequest) {
            ((HttpEntityEnclosingRequest) request).setEntity(new ProgressHttpEntity(body, callback));
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    HttpResponse response = client.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    // A ResourceCallback gets the body stream unread, handed over on the main
                    // thread.
                    if (status / 100 == 2 && callback instanceof ResourceCallback) {
                        result = response.getEntity().getContent();
                    } else {
                        String text = readBody(response);
                        if (status / 100 != 2) {
                            // Thrown into the catch below so HTTP errors reach onError by the same
                            // route as I/O failures. Example: a 404 with body "not found" gives
                            // HttpResponseException(404, "not found").
                            throw new HttpResponseException(status, text);
                        }
                        String trimmed = text.trim();
                        // Example: " {\"a\":1}" becomes a JSONObject and "[1]" a JSONArray, while
                        // "ok" passes as its untrimmed text. A body that starts with "{" but
                        // doesn't parse ends in onError.
                        result = trimmed.startsWith("{") ? new JSONObject(trimmed) : trimmed.startsWith("[") ? new JSONArray(trimmed) : text;
                    }
                } catch (Exception e) {
                    result = e;
                }
                final Object outcome = result;
                // Whatever the outcome, the callback runs on the main thread.
                EnvironmentConfig.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (outcome instanceof Exception) {
                            callback.onError((Exception) outcome);
                        } else {
                            callback.onSuccess(outcome);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a request made by createRequest; see HttpCallback for where each outcome goes.
     */
    public static void execute(final HttpUriRequest request, final HttpCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable delivery;
                try {
                    final HttpResponse response = client.execute(request);
                    final int status = response.getStatusLine().getStatusCode();
                    // The body is read, and the connection released, for every status. Only 308 is
                    // treated specially; 4xx and 5xx replies also go to onResponse, not
                    // onRequestError.
                    final String body = readBody(response);
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            if (status == 308) {
                                callback.onChunkResponse(response);
                            } else {
                                callback.onResponse(status, body);
                            }
                        }
                    };
                } catch (final Exception e) {
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestError(e);
                        }
                    };
                }
                // The delivery chosen on the pool thread runs on the main thread.
                EnvironmentConfig.getMainHandler().post(delivery);
            }
        });
    }

    public static HttpUriRequest createRequest(HttpMethod method, String pathOrUrl) {
        String url = buildUrl(pathOrUrl);
        HttpUriRequest request;
        switch (method) {
            case POST:
                request = new HttpPost(url);
                break;
            case PUT:
                request = new HttpPut(url);
                break;
            default:
                request = new HttpGet(url);
        }
        // A signed-in account's token goes with every request.
        if (AccountManager.isLoggedIn()) {
            request.addHeader("Authorization", "Bearer " + AccountManager.getSession().accessToken);
        }
        return request;
    }

    /**
     * The whole body as UTF-8 text ("" when there is none); the connection is released.
     */
    public static String readBody(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }

    public static String buildUrl(String pathOrUrl) {
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        return appendPath(EnvironmentConfig.getConfigValue("kGalveraAPIURLKey"), pathOrUrl);
    }

    public static String buildUrl(String pathOrUrl, HashMap<String, String> params) {
        String url = buildUrl(pathOrUrl);
        // HashMap order is unspecified, so the parameters may appear in any order in the URL.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url = addQueryParam(url, param.getKey(), param.getValue());
        }
        return url;
    }

    /**
     * Joins with exactly one "/" between the two parts.
     */
    public static String appendPath(String url, String segment) {
        boolean slashEnd = url.endsWith("/");
        boolean slashStart = segment.startsWith("/");
        // Examples: ("a/", "/b"), ("a", "/b"), ("a/", "b") and ("a", "b") all give "a/b".
        if (slashEnd && slashStart) {
            return url + segment.substring(1);
        }
        return slashEnd || slashStart ? url + segment : url + "/" + segment;
    }

    public static String addQueryParam(String url, String name, String value) {
        try {
            // Example: ("x?a=1", "q", "a b") gives "x?a=1&q=a+b". A null value gives "q=".
            return url + (url.contains("?") ? "&" : "?") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is supported on every Java platform, so this UnsupportedEncodingException is
            // wrapped rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
