package com.galvera.Galvera.data.recording;

/**
 * Answer of Recording.resolveFile: the local path of a file of the recording, or why there is none.
 */
public interface FileCallback {

    void onFileReady(FileKind file, String path);

    /**
     * error is a FileNotFoundException when Recording.resolveFile finds no file.
     */
    void onFileFailure(FileKind file, Exception error);
}
