package com.facebook;

/**
 * Stand-in for the Facebook SDK: where a token came from.
 */
public enum AccessTokenSource {
    WEB_VIEW
}
