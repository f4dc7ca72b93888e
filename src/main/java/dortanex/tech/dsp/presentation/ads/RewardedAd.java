/*
 * Reuses the whole interstitial loading path and changes only the ad type it reports.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

import dortanex.tech.dsp.unfiled.AdConfig;

/**
 * Loader for rewarded units: an interstitial that accepts only rewarded responses.
 */
public class RewardedAd extends InterstitialAd {

    public RewardedAd(AdConfig adConfig, Activity activity) {
        super(adConfig, activity);
    }

    @Override
    public int getAdType() {
        return AdResponse.TYPE_REWARDED;
    }
}
