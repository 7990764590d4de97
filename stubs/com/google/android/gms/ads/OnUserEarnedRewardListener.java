// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener of Google Mobile Ads
// (play-services-ads), the ad service, which no registry serves here.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
