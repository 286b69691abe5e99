/* Stand-in for the ad SDK's rewarded video listener. */
package com.adListener;

public interface RewardedVideoListener {
    void rewardVideoFailed();

    void rewaredVideoCompleted();

    void rewaredVideoReady();
}
