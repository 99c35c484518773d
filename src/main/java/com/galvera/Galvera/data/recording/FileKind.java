package com.galvera.Galvera.data.recording;

/**
 * The files a recording can hold; identifier is the file's id on the Galvera server.
 */
public enum FileKind {
    SCREEN("screen"),
    SCREEN_TRIMMED("screen_trimmed"),
    CAMERA("camera"),
    CAMERA_TRIMMED("camera_trimmed"),
    MICROPHONE("microphone"),
    MICROPHONE_TRIMMED("microphone_trimmed"),
    THUMBNAIL("thumbnail");

    /**
     * These strings are the server's ids, so they must stay as they are. They also appear in error
     * messages.
     */
    public final String identifier;

    FileKind(String identifier) {
        this.identifier = identifier;
    }
}
