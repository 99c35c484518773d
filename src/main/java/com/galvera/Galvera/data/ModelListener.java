package com.galvera.Galvera.data;

/**
 * Told by JsonModel.notifyListeners which keys of a model changed.
 */
public interface ModelListener {
    /**
     * model is the instance that changed, so one listener can serve several models.
     */
    void onModelUpdated(JsonModel model, String[] keys);
}
