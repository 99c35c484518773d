// Stand-in for the Xiaomi Mimo ad SDK (see the class comment).
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's reward video worker (made by AdWorkerFactory).
 */
public interface IRewardVideoAdWorker {
    void setListener(MimoRewardVideoListener listener);

    void load();

    void show();
}
