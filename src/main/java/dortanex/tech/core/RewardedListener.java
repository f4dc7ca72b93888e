/*
 * Publisher callbacks for rewarded ads, with onRewardedFinished beyond the interstitial set.
 * DortanexCore.showAd reports unloaded shows through onRewardedShowFailed.
 */
package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

public interface RewardedListener {

    void onRewardedLoaded(AdPayload payload);

    void onRewardedLoadFail(AdPayload payload, AdException error);

    void onRewardedShown(AdPayload payload);

    void onRewardedShowFailed(AdPayload payload, AdException error);

    void onRewardedClosed(AdPayload payload);

    void onRewardedFinished(AdPayload payload);
}
