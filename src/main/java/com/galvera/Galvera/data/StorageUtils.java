/*
 * Builds the paths of the storage folders from the files dir of the activity ActivityTracker
 * holds, and wraps java.io.File for existence, size, modification time, writing and recursive
 * deletion by path.
 */
package com.galvera.Galvera.data;

import com.galvera.Galvera.communication.ActivityTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Galvera's folders under the app's files dir: the root, "images" for downloads (base),
 * "prefetch" for prefetched web resources (cache) and "recordings" for the recorder.
 */
public final class StorageUtils {

    /**
     * Static helpers only, so no instances are made.
     */
    private StorageUtils() {
    }

    /**
     * Every folder path here derives from this one, so each call needs ActivityTracker to hold an
     * activity; a files dir of /data/x/files gives /data/x/files/galvera.
     */
    public static String getRootDirectory() {
        return ActivityTracker.getActivity().getFilesDir().getAbsolutePath() + "/galvera";
    }

    public static String getBaseDirectory() {
        return getRootDirectory() + "/images";
    }

    public static String getCacheDirectory() {
        return getRootDirectory() + "/prefetch";
    }

    public static String getRecordingsDirectory() {
        return getRootDirectory() + "/recordings";
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * For a missing file, File.length() and lastModified() give 0, so these return 0 and the epoch
     * date rather than failing.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static Date getLastModified(String path) {
        return new Date(new File(path).lastModified());
    }

    /**
     * Missing parent folders are made first; if they can't be made, FileOutputStream throws
     * FileNotFoundException. The caller owns the stream and must close it.
     */
    public static OutputStream openOutputStream(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    /**
     * Depth-first, because File.delete fails on a non-empty folder; listFiles gives null for a
     * plain file or a missing path, which ends the recursion. Failed deletes are ignored.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void deleteDirectory(String path) {
        deleteRecursively(new File(path));
    }
}
