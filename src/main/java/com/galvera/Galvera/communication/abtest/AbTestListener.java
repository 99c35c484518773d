package com.galvera.Galvera.communication.abtest;

/**
 * Registered with PreferenceStore.addListener; PreferenceStore calls no member of it.
 */
public interface AbTestListener {
}
