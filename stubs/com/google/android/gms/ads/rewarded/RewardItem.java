// Stand-in for com.google.android.gms.ads.rewarded.RewardItem of Google Mobile Ads
// (play-services-ads), the ad service, which no registry serves here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
