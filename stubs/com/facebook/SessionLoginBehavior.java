package com.facebook;

/**
 * Stand-in for the Facebook SDK: how a login is shown.
 */
public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
