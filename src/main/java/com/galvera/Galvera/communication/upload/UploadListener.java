/*
 * Receives upload events at two levels, whole sessions from start to completion or failure and
 * single items with progress, failure and completion, which UploadSession fans out.
 */
package com.galvera.Galvera.communication.upload;

public interface UploadListener {
    void onUploadStarted(UploadSession uploadSession);

    void onUploadSessionReceived(UploadSession uploadSession);

    void onUploadProgress(UploadSession uploadSession);

    void onUploadFailed(UploadSession uploadSession, Exception exception);

    void onUploadCompleted(UploadSession uploadSession);

    void onItemUploadProgress(UploadItem uploadItem);

    void onItemUploadFailed(UploadItem uploadItem, Exception exception);

    void onItemUploadCompleted(UploadItem uploadItem);
}
