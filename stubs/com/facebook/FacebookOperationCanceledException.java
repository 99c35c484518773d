package com.facebook;

/**
 * Stand-in for the Facebook SDK: the user cancelled a login or permission request.
 */
public class FacebookOperationCanceledException extends RuntimeException {
    /**
     * Extends RuntimeException directly here, not FacebookException as in the SDK.
     */
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
