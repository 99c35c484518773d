package com.galvera.Galvera.a;

/**
 * Logout listener, given the previous session: returning true removes it from the list.
 */
public interface d {
    boolean onLogout(Session previous);
}
