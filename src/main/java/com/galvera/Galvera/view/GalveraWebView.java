package com.galvera.Galvera.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galvera.Galvera.communication.AuthListener;
import com.galvera.Galvera.communication.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's web view: runs scripts on the UI thread, hands script results back unquoted and
 * reports load errors to its AuthListener.
 */
public class GalveraWebView extends WebView {
    public enum WebViewMode {
        AUTH
    }

    private AuthListener listener;
    private boolean destroyed;
    /**
     * WebView calls must run on the UI thread. Posting every script to the main looper lets
     * evaluate be called from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GalveraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void evaluate(String js) {
        evaluate(js, null);
    }

    /**
     * evaluateJavascript gives the result as JSON ("\"true\"" for the string true); the callback
     * gets the plain value, "null" when there is none.
     */
    public void evaluate(final String js, final StringCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A script posted before destroy() can still run after it. This check keeps
                // evaluateJavascript off a destroyed view.
                if (destroyed) {
                    return;
                }
                evaluateJavascript(js, callback == null ? null : new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onResult(unquote(value));
                    }
                });
            }
        });
    }

    static String unquote(String value) {
        try {
            // The brackets let JSONArray parse any JSON value, bare strings included. "\"true\""
            // gives true, and "null" gives JSONObject.NULL, whose text is "null".
            return String.valueOf(new JSONArray("[" + value + "]").get(0));
        } catch (JSONException e) {
            // Text that is not JSON is passed on unchanged. A null value becomes "null".
            return String.valueOf(value);
        }
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    public void setMode(WebViewMode mode) {
    }

    public void notifyError(String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        // Clearing the listener means notifyError reports nothing after destroy.
        listener = null;
        super.destroy();
    }
}
