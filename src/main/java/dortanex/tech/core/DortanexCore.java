/*
 * Static entry point for publishers. initialize stores the publisher id and starts the config
 * fetch. loadAd creates the shared ServiceLocator services on first use, then creates or reuses
 * the MediationAd for the type and placement, copies the current settings into it and starts its
 * load. isAdLoaded, isAdLoading, showAd and destroyAd look the ad up the same way. Listeners are
 * global per type and are pushed into existing ads and into every ad created later.
 */
package dortanex.tech.core;

import android.app.Activity;

import java.util.HashMap;

import dortanex.tech.adapters.dortanex.DortanexAdapter;
import dortanex.tech.analytics.EventTracker;
import dortanex.tech.core.mediation.InterstitialMediationAd;
import dortanex.tech.core.mediation.MediationAd;
import dortanex.tech.core.mediation.MediationConfigProvider;
import dortanex.tech.core.mediation.RewardedMediationAd;
import dortanex.tech.core.services.AdapterRegistry;
import dortanex.tech.core.services.ServiceLocator;
import dortanex.tech.unfiled.AdException;

/**
 * The SDK's state: publisher, custom params and metadata, consent, and one mediation ad for each
 * ad type and placement. Types are Madex's INTERSTITIAL (1) and REWARDED (3); others can't load.
 */
public final class DortanexCore {

    private static final int INTERSTITIAL = 1;
    private static final int REWARDED = 3;

    /**
     * Shared by reference with EventTracker and with every ad, as is metaData below, so
     * setCustomParams changes are seen without a new load.
     */
    private static final HashMap<String, String> tags = new HashMap<>();
    private static final HashMap<String, String> metaData = new HashMap<>();
    private static final HashMap<String, InterstitialMediationAd> interstitialAds = new HashMap<>();
    private static final HashMap<String, RewardedMediationAd> rewardedAds = new HashMap<>();
    private static InterstitialListener interstitialListener;
    private static RewardedListener rewardedListener;
    /**
     * Consent and debug mode are copied into an ad only when loadAd runs, so an ad already loading
     * keeps the old values.
     */
    private static boolean userConsent;
    private static boolean debugMode;

    /**
     * Keeps the publisher id among the custom params, which every load reads, and fetches the
     * mediation config.
     */
    public static void initialize(String mediaId, InitializationListener listener) {
        tags.put("publisherID", mediaId);
        MediationConfigProvider.fetch(mediaId, listener);
    }

    public static boolean isInitialized() {
        // True once MediationConfigProvider holds settings. A load before that gives the ad a null
        // config, and every network fails in startLoad.
        return MediationConfigProvider.getSettings() != null;
    }

    public static void setCustomParams(String key, String value) {
        tags.put(key, value);
    }

    public static void setMetaData(String key, String data) {
        metaData.put(key, data);
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static boolean hasUserConsent() {
        return userConsent;
    }

    public static void enableDebug(boolean enable) {
        debugMode = enable;
    }

    public static String getSdkVersion() {
        return "1.3.6";
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
        for (InterstitialMediationAd ad : interstitialAds.values()) {
            ad.setListener(listener);
        }
    }

    public static void setRewardedListener(RewardedListener listener) {
        rewardedListener = listener;
        for (RewardedMediationAd ad : rewardedAds.values()) {
            ad.setListener(listener);
        }
    }

    private static HashMap<String, ? extends MediationAd> adsOf(int type) {
        // Any other type gets a fresh empty map, so lookups return null and removals change
        // nothing.
        return type == INTERSTITIAL ? interstitialAds : type == REWARDED ? rewardedAds : new HashMap<>();
    }

    private static MediationAd findAd(int type, String placementID) {
        return adsOf(type).get(placementID);
    }

    public static boolean canLoadAd(int type, String placementID) {
        if (type != INTERSTITIAL && type != REWARDED) {
            return false;
        }
        // Example: a placement never loaded returns true; one LOADING or SHOWING returns false;
        // one LOADED returns true, and loadAd then replays the cached result.
        MediationAd ad = findAd(type, placementID);
        return ad == null || ad.canLoad(true);
    }

    /**
     * Sets up the shared services with the first activity, then loads the placement's ad with the
     * current params, consent and config.
     */
    public static void loadAd(Activity activity, int type, String placementID) {
        if (!canLoadAd(type, placementID)) {
            return;
        }
        // Both services are created once, from the first load's application context;
        // DortanexAdapter is passed to the registry here.
        if (ServiceLocator.eventTracker == null) {
            ServiceLocator.adapterRegistry = new AdapterRegistry(new DortanexAdapter());
            ServiceLocator.eventTracker = new EventTracker(activity.getApplicationContext(), tags);
        }
        MediationAd ad = findAd(type, placementID);
        if (ad == null) {
            if (type == INTERSTITIAL) {
                InterstitialMediationAd interstitial = new InterstitialMediationAd(placementID);
                interstitial.setListener(interstitialListener);
                interstitialAds.put(placementID, interstitial);
                ad = interstitial;
            } else {
                RewardedMediationAd rewarded = new RewardedMediationAd(placementID);
                rewarded.setListener(rewardedListener);
                rewardedAds.put(placementID, rewarded);
                ad = rewarded;
            }
        }
        // Settings are pushed on every load, so changes made since the last load take effect now,
        // including a config that has arrived in the meantime.
        ad.setTags(tags);
        ad.setMetaData(metaData);
        ad.setUserConsent(userConsent);
        ad.setDebugMode(debugMode);
        ad.setAdapterConfig(MediationConfigProvider.getSettings());
        ad.loadAd(activity);
    }

    public static boolean isAdLoaded(int type, String placementID) {
        MediationAd ad = findAd(type, placementID);
        return ad != null && ad.canShow(false);
    }

    public static boolean isAdLoading(int type, String placementID) {
        MediationAd ad = findAd(type, placementID);
        return ad != null && ad.isLoading();
    }

    /**
     * An ad that is not loaded reports its show as failed.
     */
    public static void showAd(Activity activity, int type, String placementID) {
        MediationAd ad = findAd(type, placementID);
        // canShow(true) also logs why the ad can't be shown.
        if (ad != null && ad.canShow(true)) {
            ad.showAd(activity);
            return;
        }
        AdException error = new AdException(AdException.Code.INTERNAL_ERROR, "Ad is not loaded yet.");
        // For a type other than interstitial or rewarded, no failure is reported.
        if (type == INTERSTITIAL) {
            interstitialListener.onInterstitialShowFailed(new AdPayload(placementID), error);
        } else if (type == REWARDED) {
            rewardedListener.onRewardedShowFailed(new AdPayload(placementID), error);
        }
    }

    public static void destroyAd(int type) {
        HashMap<String, ? extends MediationAd> ads = adsOf(type);
        for (MediationAd ad : ads.values()) {
            // Each ad is reset before the map is cleared; a later loadAd creates a new ad with the
            // current listener.
            ad.reset();
        }
        ads.clear();
    }

    public static void destroyAd(int type, String placementID) {
        // remove hands back the ad so it can be reset; an unknown placement changes nothing.
        MediationAd ad = adsOf(type).remove(placementID);
        if (ad != null) {
            ad.reset();
        }
    }
}
