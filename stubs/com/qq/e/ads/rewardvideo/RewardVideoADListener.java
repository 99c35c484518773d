// Stand-in for the GDT ad SDK (see the class comment).
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT (Tencent ad) SDK's reward video callbacks (see RewardVideoAD for their order).
 */
public interface RewardVideoADListener {
    void onADExpose();

    void onADLoad();

    void onReward();

    void onVideoCached();

    void onADClick();

    void onADClose();

    void onADShow();

    void onError(AdError error);

    void onVideoComplete();
}
