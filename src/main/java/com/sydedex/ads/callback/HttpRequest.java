/*
 * Sends the params as a UTF-8 form body in a POST on a new thread named hippo-http, then reports
 * to the AdCallback on that same thread. A 2xx status calls onSuccess with the body. Any other
 * status calls onError with the status and its reason phrase. A request that throws calls onError
 * with ConstantConfig's error code and the exception message.
 */
package com.sydedex.ads.callback;

import com.galvera.Galvera.communication.http.TlsSocketFactory;
import com.sydedex.ads.api.ConstantConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form-encoded POST on a background thread. The system property hippo.config.url, when set,
 * replaces the address handed in (to point a run at a server on this machine).
 */
public class HttpRequest {

    public static final String URL_PROPERTY = "hippo.config.url";

    public static void request(final String url, final Map<String, Object> params, final AdCallback cb) {
        // The property is read when request is called, not on the worker thread, so setting it
        // later does not change a request already started.
        final String target = System.getProperty(URL_PROPERTY, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> form = new ArrayList<>();
                // params must not be null, and String.valueOf turns a null value into the text
                // null. The map is read on the worker thread, so changes made after the call may
                // still show up.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    form.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
                }
                int code;
                String body;
                // Try-with-resources closes the client, and with it the connection, before any
                // callback runs; each request builds its own client.
                try (CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(new TlsSocketFactory()).build()) {
                    HttpPost post = new HttpPost(target);
                    post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    code = response.getStatusLine().getStatusCode();
                    // A response with no entity gives an empty body.
                    body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (code < 200 || code >= 300) {
                        // For a non-2xx status the body is replaced by the status line; a 404
                        // reports onError(404, "HTTP 404 Not Found").
                        body = "HTTP " + code + " " + response.getStatusLine().getReasonPhrase();
                    }
                } catch (Exception e) {
                    // Any exception lands here, including a malformed address rejected by HttpPost
                    // or an unreachable host; a null message becomes the text null.
                    code = ConstantConfig.REQUSTE_JSONCONFIG_ERRORCODE;
                    body = String.valueOf(e.getMessage());
                }
                // The callbacks run on the worker thread, not the main thread, so UI work in them
                // has to be posted.
                if (code >= 200 && code < 300) {
                    cb.onSuccess(body);
                } else {
                    cb.onError(code, body);
                }
            }
        }, "hippo-http").start();
    }
}
