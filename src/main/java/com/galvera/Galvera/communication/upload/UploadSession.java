/*
 * Coordinates the upload of one recording's files as a set of UploadItems. start() picks which
 * files to send when no items exist yet, posts the recording id, metadata and file identifiers to
 * /sessions, stores the returned session data and then resumes each item. A single lazily created
 * aggregate listener is set on every item; it repeats item events to the session listeners and
 * derives session progress and completion from them. toJson and fromJson save and restore status,
 * items and session data so that an interrupted upload can continue later.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.data.UploadSessionData;
import com.galvera.Galvera.data.recording.FileKind;
import com.galvera.Galvera.data.recording.Recording;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadSession {
    public Recording recording;
    /**
     * Package-visible so UploadManager can remove listeners; each session and item event goes to
     * every entry.
     */
    ArrayList<UploadListener> listeners = new ArrayList<>();
    public ArrayList<UploadItem> items = new ArrayList<>();
    public UploadStatus status;
    public UploadSessionData sessionData;
    /**
     * One instance shared by all items, built on first use by getAggregateListener.
     */
    private UploadListener aggregateListener = null;

    protected UploadSession(Recording recording) {
        this.recording = recording;
        this.status = UploadStatus.INTIAL;
    }

    private UploadListener getAggregateListener() {
        if (aggregateListener == null) {
            aggregateListener = new UploadListener() {
                @Override
                public final void onItemUploadCompleted(UploadItem uploadItem) {
                    for (UploadListener listener : listeners) {
                        listener.onItemUploadCompleted(uploadItem);
                    }

                    // Completion is judged across all items, not just the one that finished: with
                    // three items, the session event fires only once the third reports COMPLETED.
                    boolean isCompleted = true;

                    for (UploadItem item : items) {
                        if (item.status != UploadStatus.COMPLETED) {
                            isCompleted = false;
                        }
                    }

                    if (isCompleted) {
                        UploadSession session = UploadSession.this;
                        for (UploadListener listener : session.listeners) {
                            listener.onUploadCompleted(session);
                        }
                    }
                }

                @Override
                public final void onItemUploadFailed(UploadItem uploadItem, Exception e) {
                    for (UploadListener listener : listeners) {
                        listener.onItemUploadFailed(uploadItem, e);
                    }
                }

                @Override
                public final void onItemUploadProgress(UploadItem uploadItem) {
                    for (UploadListener listener : listeners) {
                        listener.onItemUploadProgress(uploadItem);
                    }

                    UploadSession session = UploadSession.this;
                    for (UploadListener listener : session.listeners) {
                        listener.onUploadProgress(session);
                    }
                }

                // The session-level callbacks do nothing here, as items only ever call the
                // item-level ones.
                @Override
                public final void onUploadCompleted(UploadSession uploadSession) {

                }

                @Override
                public final void onUploadFailed(UploadSession uploadSession, Exception e) {

                }

                @Override
                public final void onUploadProgress(UploadSession uploadSession) {

                }

                @Override
                public final void onUploadSessionReceived(UploadSession uploadSession) {

                }

                @Override
                public final void onUploadStarted(UploadSession uploadSession) {

                }
            };
        }
        return aggregateListener;
    }

    public final double getProgress() {
        long totalBytes = this.getTotalBytes();
        // An empty session, or one whose item sizes are not known yet, reports 0 instead of
        // dividing by zero.
        if (totalBytes == 0) return 0;
        double completed = this.getBytesCompleted();
        double total = totalBytes;
        Double.isNaN(completed);
        Double.isNaN(total);
        // Example: 1024 of 4096 bytes gives 0.25.
        return completed / total;
    }

    public final void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    /**
     * A missing key stops parsing at that point, keeping the items already added.
     */
    public final void fromJson(JSONObject jsonObject) {
        try {
            this.status = UploadStatus.valueOf(jsonObject.getString("status"));
            JSONArray uploadItems = jsonObject.getJSONArray("upload_items");
            for (int i = 0; i < uploadItems.length(); ++i) {
                JSONObject uploadItem = uploadItems.getJSONObject(i);
                UploadItem item = new UploadItem(this, uploadItem);
                // Restored items need the aggregate listener too, or their events would reach no
                // session listener.
                item.listener = this.getAggregateListener();
                items.add(item);
            }

            if (jsonObject.has("upload_session_data")) {
                this.sessionData = new UploadSessionData(jsonObject.getJSONObject("upload_session_data"));
            }
        } catch (JSONException ignored) {
        }
    }

    public final long getBytesCompleted() {
        long count = 0;
        for (UploadItem item : this.items) {
            count = count + item.bytesCompleted;
        }
        return count;
    }

    public final long getTotalBytes() {
        long count = 0;
        for (UploadItem item : this.items) {
            // An item still resolving its file adds 0 until its size arrives.
            count = count + item.totalBytes;
        }
        return count;
    }

    /**
     * Item events arriving after this are dropped, since each item checks its listener for null.
     */
    public final void detach() {
        listeners.clear();

        for (UploadItem item : items) {
            item.listener = null;
        }
    }

    public final void start() {
        this.status = UploadStatus.STARTED;
        for (UploadListener listener : this.listeners) {
            listener.onUploadStarted(this);
        }

        JSONObject params = new JSONObject();

        // Items are chosen only when none exist; a session restored by fromJson keeps its saved
        // items.
        if (this.items.size() == 0) {
            FileKind primaryKind = this.recording.getPrimaryKind();
            FileKind secondaryKind;

            // The secondary file matches the primary's variant: trimmed camera or microphone with
            // a trimmed screen, plain ones otherwise, camera before microphone, and none if
            // neither has files.
            if (primaryKind == FileKind.SCREEN_TRIMMED) {
                if (this.recording.files.containsKey(FileKind.CAMERA_TRIMMED) && this.recording.filesOf(FileKind.CAMERA_TRIMMED).size() > 0) {
                    secondaryKind = FileKind.CAMERA_TRIMMED;
                } else if (this.recording.files.containsKey(FileKind.MICROPHONE_TRIMMED) && this.recording.filesOf(FileKind.MICROPHONE_TRIMMED).size() > 0) {
                    secondaryKind = FileKind.MICROPHONE_TRIMMED;
                } else {
                    secondaryKind = null;
                }
            } else {
                if (this.recording.files.containsKey(FileKind.CAMERA) && this.recording.filesOf(FileKind.CAMERA).size() > 0) {
                    secondaryKind = FileKind.CAMERA;
                } else if (this.recording.files.containsKey(FileKind.MICROPHONE) && this.recording.filesOf(FileKind.MICROPHONE).size() > 0) {
                    secondaryKind = FileKind.MICROPHONE;
                } else {
                    secondaryKind = null;
                }
            }

            // Items are added as primary, then thumbnail, then secondary; a thumbnail is added
            // only together with a primary file.
            if (primaryKind != null) {
                UploadItem uploadItem = new UploadItem(this, primaryKind);
                uploadItem.listener = this.getAggregateListener();
                this.items.add(uploadItem);

                if (this.recording.filesOf(FileKind.THUMBNAIL).size() > 0) {
                    UploadItem uploadItemThumb = new UploadItem(this, FileKind.THUMBNAIL);
                    uploadItemThumb.listener = this.getAggregateListener();
                    this.items.add(uploadItemThumb);
                }
            }

            if (secondaryKind != null) {
                UploadItem uploadItem = new UploadItem(this, secondaryKind);
                uploadItem.listener = this.getAggregateListener();
                this.items.add(uploadItem);
            }
        }

        try {
            // files lists the identifiers in item order.
            params.put("id", this.recording.id);
            params.put("client_metadata", this.recording.clientMetadata);
            params.put("developer_metadata", this.recording.developerMetadata);
            JSONArray files = new JSONArray();

            for (UploadItem item : this.items) {
                files.put(item.fileItem.identifier);
            }

            params.put("files", files);
        } catch (JSONException ignored) {
        }

        StringBuilder debugLog = new StringBuilder("Post session data ");
        debugLog.append(params.toString());

        ApiClient.request(ApiClient.HttpMethod.POST, "/sessions", params, new ApiCallback() {
            @Override
            public final void onError(Exception error) {
                // A failed POST reports only onUploadFailed; item statuses are left unchanged.
                for (UploadListener listener : listeners) {
                    listener.onUploadFailed(UploadSession.this, error);
                }
            }

            @Override
            public final void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                // The session data is replaced before any item resumes.
                sessionData = new UploadSessionData(json);

                for (UploadListener listener : listeners) {
                    listener.onUploadSessionReceived(UploadSession.this);
                }

                // Each item's own status decides whether it uploads directly or probes for a range
                // first.
                for (UploadItem item : items) {
                    item.resume();
                }
            }

            @Override
            public final void onProgress(long completed) {

            }
        });
    }

    /**
     * UPLOADING is stored as RESUMED, as items do, so a reloaded session reads as interrupted.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            UploadStatus targetStatus;
            switch (status) {
                case UPLOADING:
                    targetStatus = UploadStatus.RESUMED;
                    break;
                default:
                    targetStatus = status;
                    break;
            }
            json.put("status", targetStatus.name());

            JSONArray items = new JSONArray();
            for (UploadItem item : this.items) {
                items.put(item.toJson());
            }

            json.put("upload_items", items);
            if (sessionData != null) {
                json.put("upload_session_data", sessionData.toJson());
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Shared by sessions and items and saved by name in JSON, so renaming a constant stops saved
     * data from loading.
     */
    public enum UploadStatus {
        INTIAL,
        STARTED,
        UPLOADING,
        RESUMED,
        COMPLETED,
        FAILED
    }
}
