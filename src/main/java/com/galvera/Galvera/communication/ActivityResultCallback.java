package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/**
 * Result of a screen started through ViewLauncher.launchForResult; extras is never null.
 */
public interface ActivityResultCallback {
    /**
     * resultCode is 0 when the screen finished without setting a result.
     */
    void onResult(int resultCode, Intent data, Bundle extras);
}
