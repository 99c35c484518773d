/*
 * A callback that receives the video ad ID after a rewarded video earns its reward.
 */
package com.quaretec.code;

public interface HippoRewardListener {

    public void reward(String adId);
}
