/*
 * Keeps recordings in one static list guarded by the class lock; getRecordings hands out a copy,
 * so callers can iterate it without locking, and duplicates are kept.
 */
package com.galvera.Galvera.data.recording;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings the recorder has made in this process.
 */
public final class RecordingRegistry {
    private static final List<Recording> recordings = new ArrayList<Recording>();

    public static synchronized List<Recording> getRecordings() {
        return new ArrayList<Recording>(recordings);
    }

    public static synchronized void register(Recording recording) {
        recordings.add(recording);
    }
}
