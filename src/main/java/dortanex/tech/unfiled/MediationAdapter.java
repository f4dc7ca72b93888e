/*
 * Contract every network adapter implements: the waterfall reads its name and version, initializes
 * it with an Activity, then asks it to load an interstitial or rewarded ad and later to show it.
 * Results never come back as return values; they arrive through the init listener and the
 * AdapterListener passed to each call.
 */
package dortanex.tech.unfiled;

import android.app.Activity;

import dortanex.tech.core.mediation.AdapterInitListener;

/**
 * One ad network as the mediation runs it.
 */
public interface MediationAdapter {

    String getShortName();

    String getAdapterVersion();

    boolean isInitialized();

    /**
     * Completion is reported through the listener, which may be called before this method returns.
     */
    void initialize(Activity activity, AdapterInitializationParameters parameters, AdapterInitListener listener);

    void loadInterstitial(Activity activity, AdapterParameters parameters, AdapterListener listener);

    /**
     * Outcomes arrive through the same AdapterListener callbacks as interstitial loads.
     */
    void loadRewarded(Activity activity, AdapterParameters parameters, AdapterListener listener);

    /**
     * Shows the ad that was loaded for this listener.
     */
    void showAd(Activity activity, AdapterListener listener);
}
