package com.galvera.Galvera;

/**
 * What the host hears from Galvera: the recorder's state and the file it made.
 */
public interface IGalveraListener {

    void onGalveraHidden();

    /**
     * Galvera passes 1 when recording is supported on this device and 0 otherwise.
     */
    void onGalveraReadyForRecording(int resultCode);

    void onGalveraRecordingStarted();

    void onGalveraRecordingStopped();

    void onGalveraShown();

    void onGalveraThumbnailReadyAtTextureId(int textureId, int arg2);

    void onFileReady(String filePath);
}
