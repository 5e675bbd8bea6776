// Plain stand-in for Google Mobile Ads' RewardItem (play-services-ads before 20.0), which Maven
// can't serve here. The project reads nothing from a reward, so it has no members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
