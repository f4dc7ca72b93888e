/*
 * Forwards the outcome of registering a load request to its MediationAd: success marks the ad
 * loaded, and failure goes to the ad's load-failure handling.
 */
package dortanex.tech.core.mediation;

import dortanex.tech.unfiled.AdException;

/**
 * Marks an ad loaded once its request is registered, or fails the attempt.
 */
public class RequestRegistrationListener {
    final MediationAd ad;

    public RequestRegistrationListener(MediationAd ad) {
        this.ad = ad;
    }

    public void onRegistered() {
        ad.markLoaded();
    }

    public void onRegistrationFailed(AdException adException) {
        ad.onAdLoadFailed(adException);
    }
}
