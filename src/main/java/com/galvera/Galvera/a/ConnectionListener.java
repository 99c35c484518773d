package com.galvera.Galvera.a;

/**
 * Result of AccountManager.ensureConnection(service, callback): onConnected() when the service is
 * connected, onError(Exception) otherwise.
 */
public interface ConnectionListener {
    /**
     * Called once the ensureConnection call has connected the service.
     */
    void onConnected();

    /**
     * error says why the connection could not be made.
     */
    void onError(Exception error);
}
