/*
 * Carries a load across adapter initialization. Success calls loadWithAdapter with the adapter now
 * at the ad's network index, skipping startLoad's checks; failure goes through onAdLoadFailed,
 * which may move on to the next network.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.unfiled.AdException;

/**
 * Goes on with a load once its adapter has initialized, or fails the attempt.
 */
public class AdapterInitListener {
    final MediationAd ad;
    final Activity activity;

    public AdapterInitListener(MediationAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    public void onInitializationSuccess() {
        ad.loadWithAdapter(activity, ad.getAdapter());
    }

    public void onInitializationFailed(AdException adException) {
        ad.onAdLoadFailed(adException);
    }
}
