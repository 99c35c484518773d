// Stand-in for the Facebook SDK's login session (see the class comment).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK: the login session, with no Facebook behind it. A session opens from
 * an existing token (open) or by a login (openForRead) that issues a new token for the permissions
 * asked for; requestNewPublishPermissions adds the requested permissions to its token. Each change
 * is reported to the status callbacks on the main looper. With cancelLogins set, logins and
 * permission requests end as cancelled by the user. FacebookSupport makes no session the active one,
 * so getActiveSession has none to give.
 */
public class Session {
    /** Test switch: logins and permission requests are cancelled while it is set. */
    public static volatile boolean cancelLogins;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private AccessToken token;

    public static Session getActiveSession() {
        return null;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return token == null ? null : token.token;
    }

    public java.util.Date getExpirationDate() {
        return token == null ? null : token.expires;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(token == null ? new ArrayList<String>() : token.permissions);
    }

    public synchronized void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    /** By identity: a callback may be a proxy that answers no equals. */
    public synchronized void removeCallback(StatusCallback callback) {
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i) == callback) {
                callbacks.remove(i);
                return;
            }
        }
    }

    public void open(AccessToken token, StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        report(SessionState.OPENED, token, null);
    }

    public void openForRead(OpenRequest request) {
        if (cancelLogins) {
            report(SessionState.CLOSED_LOGIN_FAILED, null, new FacebookOperationCanceledException("Login cancelled"));
        } else {
            report(SessionState.OPENED, new AccessToken("fb-" + UUID.randomUUID(), null, request.permissions), null);
        }
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (cancelLogins) {
            report(state, null, new FacebookOperationCanceledException("Permission request cancelled"));
            return;
        }
        List<String> granted = getPermissions();
        for (String permission : request.permissions) {
            if (!granted.contains(permission)) {
                granted.add(permission);
            }
        }
        report(SessionState.OPENED_TOKEN_UPDATED, new AccessToken(token.token, token.expires, granted), null);
    }

    private void report(final SessionState next, AccessToken nextToken, final Exception error) {
        state = next;
        if (nextToken != null) {
            token = nextToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<StatusCallback> targets;
                synchronized (Session.this) {
                    targets = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, next, error);
                }
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    /** A login's settings; the stand-in uses only the permissions. */
    public static class OpenRequest {
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}
