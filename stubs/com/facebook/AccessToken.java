// Stand-in for the Facebook SDK's access token (see the class comment).
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK: an access token with its expiry and granted permissions. A token
 * given without an expiry lasts LIFETIME_MS from its creation.
 */
public class AccessToken {
    static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    final String token;
    final Date expires;
    final List<String> permissions;

    AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires != null ? expires : new Date(System.currentTimeMillis() + LIFETIME_MS);
        this.permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
    }

    /**
     * lastRefresh and source are dropped here; the SDK's token keeps both.
     */
    public static AccessToken createFromExistingAccessToken(String token, Date expires, Date lastRefresh,
            AccessTokenSource source, List<String> permissions) {
        return new AccessToken(token, expires, permissions);
    }
}
