package com.sydedex.ads.listener;

/**
 * Recorder events, forwarded one to one from the Galvera recorder.
 */
public interface IRecordListener {
    void onGalveraHidden();

    void onGalveraReadyForRecording(int resultCode);

    void onGalveraRecordingStarted();

    void onGalveraRecordingStopped();

    void onGalveraShown();

    void onGalveraThumbnailReadyAtTextureId(int textureId, int textureTarget);

    /**
     * filePath names the recording file once it is written.
     */
    void onFileReady(String filePath);
}
