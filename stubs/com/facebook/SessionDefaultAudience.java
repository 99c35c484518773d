package com.facebook;

/**
 * Stand-in for the Facebook SDK: who sees what the app posts.
 */
public enum SessionDefaultAudience {
    FRIENDS
}
