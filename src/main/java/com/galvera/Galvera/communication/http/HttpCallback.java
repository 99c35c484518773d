package com.galvera.Galvera.communication.http;

/**
 * Callback of ApiClient.execute: a 308 reply goes to onChunkResponse (the HttpResponse), any other
 * status to onResponse, an I/O failure to onRequestError.
 */
public interface HttpCallback {
    /**
     * ApiClient.execute never calls this.
     */
    void onRequestProgress(long bytesCompleted);

    void onRequestError(Exception e);

    void onChunkResponse(Object httpResponse);

    void onResponse(int statusCode, String body);
}
