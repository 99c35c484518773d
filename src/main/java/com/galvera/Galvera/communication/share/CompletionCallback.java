package com.galvera.Galvera.communication.share;

/**
 * Told when a share screen has closed, whatever its result.
 */
public interface CompletionCallback {
    /**
     * Called for cancel and success alike, and no result is passed.
     */
    void onComplete();
}
