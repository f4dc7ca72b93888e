/*
 * Gives the rest of the SDK a single static entry point to the Dortanex core, passing the
 * arguments of each call to the DortanexCore method of the same name and returning its result. The
 * class keeps no state of its own, since the core holds it all. Only initialize does extra work:
 * it writes two fixed custom parameters before it starts the core.
 */
package dortanex.tech.madex;

import android.app.Activity;

import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.core.DortanexCore;

/**
 * Static facade that forwards every call unchanged to DortanexCore. The int type arguments take the
 * INTERSTITIAL, BANNER and REWARDED constants below.
 */
public class Madex {
    
    /**
     * Ad type codes passed as is to DortanexCore. The adapter uses only INTERSTITIAL and REWARDED.
     */
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int REWARDED = 3;

    
    /**
     * PUBLISHER_URL and CABINET are set before DortanexCore.initialize is called, so they are
     * already stored when initialization starts.
     */
    public static void initialize(String mediaId, InitializationListener listener) {
        DortanexCore.setCustomParams("PUBLISHER_URL", "https://publisher.example");
        DortanexCore.setCustomParams("CABINET", "Madex");
        DortanexCore.initialize(mediaId, listener);
    }

    
    public static void setMetaData(String key, String data) {
        DortanexCore.setMetaData(key, data);
    }

    
    public static void setCustomParams(String key, String value) {
        DortanexCore.setCustomParams(key, value);
    }

    
    public static boolean isInitialized() {
        return DortanexCore.isInitialized();
    }

    
    /**
     * The adapter asks this before isInitialized on each load, so a false answer here yields
     * AD_NOT_READY even when the SDK is also not initialized.
     */
    public static boolean canLoadAd(int type, String placementID) {
        return DortanexCore.canLoadAd(type, placementID);
    }

    
    /**
     * Returns nothing; the outcome arrives through the listener set with setInterstitialListener
     * or setRewardedListener, which the adapter registers just before this call.
     */
    public static void loadAd(Activity activity, int type, String placementID) {
        DortanexCore.loadAd(activity, type, placementID);
    }

    
    public static void setInterstitialListener(InterstitialListener listener) {
        DortanexCore.setInterstitialListener(listener);
    }

    
    public static void setRewardedListener(RewardedListener listener) {
        DortanexCore.setRewardedListener(listener);
    }

    
    public static void enableDebug(boolean enable) {
        DortanexCore.enableDebug(enable);
    }

    
    public static boolean isAdLoaded(int type, String placementID) {
        return DortanexCore.isAdLoaded(type, placementID);
    }

    
    public static boolean isAdLoading(int type, String placementID) {
        return DortanexCore.isAdLoading(type, placementID);
    }

    
    public static void showAd(Activity activity, int type, String placementID) {
        DortanexCore.showAd(activity, type, placementID);
    }

    
    /**
     * The adapter calls this only when MAX reports a consent value, so an unknown consent never
     * reaches the core as false.
     */
    public static void setUserConsent(boolean consent) {
        DortanexCore.setUserConsent(consent);
    }

    
    public static boolean hasUserConsent() {
        return DortanexCore.hasUserConsent();
    }

    
    public static String getSdkVersion() {
        return DortanexCore.getSdkVersion();
    }

    
    /**
     * The adapter's onDestroy uses this type-only overload for both ad types, since it has no
     * placement id at hand.
     */
    public static void destroyAd(int type) {
        DortanexCore.destroyAd(type);
    }

    public static void destroyAd(int type, String placementID) {
        DortanexCore.destroyAd(type, placementID);
    }
}
