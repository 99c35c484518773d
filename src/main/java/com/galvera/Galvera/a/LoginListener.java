package com.galvera.Galvera.a;

/**
 * Login listener: returning true removes it from the list.
 */
public interface LoginListener {
    boolean onLogin(Session session);

    /**
     * Returning true here also removes the listener, as for onLogin.
     */
    boolean onError(Exception error);
}
