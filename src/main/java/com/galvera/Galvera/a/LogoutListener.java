package com.galvera.Galvera.a;

/**
 * Logout listener, given the previous session: returning true removes it from the list.
 */
public interface LogoutListener {
    /**
     * previous is the session that was active before the logout.
     */
    boolean onLogout(Session previous);
}
