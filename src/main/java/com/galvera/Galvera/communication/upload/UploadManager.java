/*
 * Keeps a global list of upload listeners and applies it to sessions: a new session gets every
 * listener already registered, and adding or removing a listener also updates the session of each
 * recording in RecordingRegistry.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.data.recording.Recording;
import com.galvera.Galvera.data.recording.RecordingRegistry;

import java.util.ArrayList;

public final class UploadManager {
    private static ArrayList<UploadListener> listeners = new ArrayList<>();

    public static UploadSession createSession(Recording recording) {
        UploadSession uploadSession = new UploadSession(recording);
        for (UploadListener listener : listeners) {
            uploadSession.addListener(listener);
        }
        return uploadSession;
    }

    private static ArrayList<UploadSession> getActiveSessions() {
        ArrayList<UploadSession> activeSessions = new ArrayList<>();

        // Sessions are read from the registry's recordings, not tracked here.
        for (Recording recording : RecordingRegistry.getRecordings()) {
            activeSessions.add(recording.uploadSession);
        }

        return activeSessions;
    }

    public static void addListener(UploadListener listener) {
        listeners.add(listener);
        for (UploadSession session : getActiveSessions()) {
            session.addListener(listener);
        }
    }

    public static void removeListener(UploadListener listener) {
        listeners.remove(listener);
        for (UploadSession session : getActiveSessions()) {
            // Removal works on the session's list directly, as UploadSession offers only
            // addListener.
            session.listeners.remove(listener);
        }
    }
}
