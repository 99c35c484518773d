/*
 * Turns a resolved file into an intent for UploadService, copying the item's state at that moment:
 * recording id, full target URL, file path, sizes, status and identifier, plus an access token
 * when an account is logged in. A ResultReceiver bound to the item's callback carries results
 * back, and a file that cannot be resolved is passed to the callback as an error, so the item's
 * retry logic handles it.
 */
package com.galvera.Galvera.communication.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galvera.Galvera.a.AccountManager;
import com.galvera.Galvera.data.recording.FileCallback;
import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.communication.http.ApiClient;

final class UploadStartListener implements FileCallback {
    final UploadService.UploadCallback callback;
    final UploadItem item;
    final Activity activity;

    UploadStartListener(UploadService.UploadCallback callback, UploadItem item, Activity activity) {
        this.callback = callback;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onFileReady(FileKind file, String path) {
        // Starts the service from the activity captured when uploadItem was called.
        Intent intent = new Intent(this.activity.getBaseContext(), UploadService.class);
        if (AccountManager.isLoggedIn()) {
            intent.putExtra("access_token", AccountManager.getSession().accessToken);
        }
        intent.putExtra("id", this.item.session.recording.id);
        intent.putExtra("target", ApiClient.buildUrl(this.item.uploadPath()));
        intent.putExtra("file", path);
        // new Handler() binds to the calling thread's looper, where the results will be delivered.
        UploadService.UploadResultReceiver receiver = new UploadService.UploadResultReceiver(new Handler(), this.item, this.callback);
        intent.putExtra("result_receiver", receiver);
        intent.putExtra("bytes_total", this.item.totalBytes);
        intent.putExtra("bytes_completed", this.item.bytesCompleted);
        intent.putExtra("status", this.item.status.name());
        intent.putExtra("item_Identifier", this.item.fileItem.identifier);

        String id = this.item.session.recording.id;
        String uploadPath = ApiClient.buildUrl(this.item.uploadPath());
        Long bytesTotal = this.item.totalBytes;
        Long bytesCompleted = this.item.bytesCompleted;

        activity.startService(intent);
    }

    @Override
    public final void onFileFailure(FileKind file, Exception e) {
        callback.onError(e);
    }
}
