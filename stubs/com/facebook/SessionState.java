package com.facebook;

/**
 * Stand-in for the Facebook SDK: the states a stand-in Session goes through.
 */
public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED;

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED;
    }
}
