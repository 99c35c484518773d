package com.galvera.Galvera.download;

import android.graphics.Bitmap;

/**
 * Told on the main thread when ImageDownloader has a bitmap for a url; failures are not reported.
 */
public interface DownloadCallback {
    /**
     * Never called when a download fails, so do not wait on it.
     */
    void onDownloaded(String url, Bitmap bitmap);
}
