package com.galvera.Galvera.a;

/**
 * Login listener: returning true removes it from the list.
 */
public interface c {
    boolean onLogin(a_2 session);

    boolean onError(Exception error);
}
