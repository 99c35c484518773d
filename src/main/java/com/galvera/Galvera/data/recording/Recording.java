/*
 * Holds one recording's id, two metadata objects, the paths of its files grouped by FileKind and
 * its upload session; resolveFile checks the first path of a kind and reports the result on the
 * main thread.
 */
package com.galvera.Galvera.data.recording;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One recording: its id (also the upload session's id) and its finished files by kind.
 */
public class Recording {
    public final String id;
    public JSONObject clientMetadata = new JSONObject();
    public JSONObject developerMetadata = new JSONObject();
    /**
     * A ConcurrentHashMap, so kinds may be added from other threads; it accepts no null keys or
     * values.
     */
    public final Map<FileKind, List<String>> files = new ConcurrentHashMap<FileKind, List<String>>();
    public com.galvera.Galvera.communication.upload.UploadSession uploadSession;

    public Recording(String id) {
        this.id = id;
    }

    /**
     * Never null: a kind with no entry gives an immutable empty list.
     */
    public List<String> filesOf(FileKind kind) {
        List<String> paths = files.get(kind);
        return paths != null ? paths : Collections.<String>emptyList();
    }

    /**
     * Only SCREEN counts: it is returned when it has at least one path, otherwise null.
     */
    public FileKind getPrimaryKind() {
        return filesOf(FileKind.SCREEN).isEmpty() ? null : FileKind.SCREEN;
    }

    /** Hands the local path of the kind's file to the callback on the main thread. */
    public void resolveFile(final FileKind kind, final FileCallback callback) {
        // Posting means the callback always runs later on the main thread, even when called from
        // it; only the first path is checked, and it must exist as a regular file, not a folder.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> paths = filesOf(kind);
            if (!paths.isEmpty() && new File(paths.get(0)).isFile()) {
                callback.onFileReady(kind, paths.get(0));
            } else {
                callback.onFileFailure(kind, new FileNotFoundException("No " + kind.identifier + " file in recording " + id));
            }
        });
    }
}
