package com.galvera.Galvera.communication.share;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

public final class ShareHelper$1
  implements ActivityResultCallback
{
  final CompletionCallback callback;

  public ShareHelper$1(CompletionCallback callback)
  {
    this.callback = callback;
  }
  
  /**
   * Runs the completion callback for every result code, including cancellation; the code, data and
   * extras are all ignored.
   */
  @Override
  public final void onResult(int resultCode, Intent data, Bundle extras)
  {
    callback.onComplete();
  }
}
