package com.galvera.Galvera.communication.http;

/**
 * Progress and outcome of a request: bytes written so far, then an error or the result.
 */
public interface ProgressListener<T> {
    /**
     * Reported from the sending thread, not the main thread like the outcome.
     */
    void onProgress(long bytesWritten);

    void onError(Exception exception);

    void onSuccess(T result);
}
