/*
 * Connects the AppLovin MAX mediation SDK to Madex for interstitial and rewarded ads. MAX calls
 * initialize with server parameters, and this code turns them into a Madex initialize call after
 * applying consent and custom parameters, then reports the result to the completion listener. Each
 * load or show call checks its inputs and registers a wrapper that translates Madex callbacks into
 * MAX listener calls. It then asks Madex to load or show the placement id MAX supplied. Madex
 * errors reach MAX only through mapError, and onDestroy releases both ad types.
 */
package dortanex.tech.madex.networks.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import dortanex.tech.core.AdPayload;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.madex.Madex;
import dortanex.tech.unfiled.AdException;

public class MadexMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter {
    
    /**
     * Translates an AdException code into the nearest MAX error. Auth and incorrect ad unit codes
     * both become INVALID_CONFIGURATION, and any other code, including UNKNOWN_ERROR and
     * NOT_IMPLEMENTED_ERROR, falls to INTERNAL_ERROR; for example code 4 gives NO_FILL, code 6
     * gives INVALID_CONFIGURATION and code 9 gives INTERNAL_ERROR.
     */
    static MaxAdapterError mapError(final AdException error) {
        switch (error.getCode()) {
            case AdException.Code.NO_CONTENT_ERROR:
                return MaxAdapterError.NO_FILL;
            case AdException.Code.TIMEOUT_ERROR:
                return MaxAdapterError.TIMEOUT;
            case AdException.Code.SERVER_ERROR:
                return MaxAdapterError.SERVER_ERROR;
            case AdException.Code.AUTH_ERROR:
            case AdException.Code.INCORRECT_AD_UNIT_ERROR:
                return MaxAdapterError.INVALID_CONFIGURATION;
            case AdException.Code.DEPRECATED_ERROR:
                return MaxAdapterError.BAD_REQUEST;
            default:
                return MaxAdapterError.INTERNAL_ERROR;
        }
    }

    public MadexMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, final OnCompletionListener onCompletionListener) {
        // The app_id server parameter is the media id Madex starts with; when it is absent the
        // failure is reported at once and no Madex call is made.
        String appID = parameters.getServerParameters().getString("app_id", null);
        if (appID == null) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "Invalid publisher id");
            return;
        }

        // Debug mode and consent are applied before Madex.initialize so they are already in place
        // when the core starts.
        Madex.enableDebug(true);
        updateUserConsent(parameters);

        Bundle customParams = parameters.getCustomParameters();
        // Each MAX custom parameter is passed on as a string built by concatenation, so a value of
        // 7 arrives as "7" and a null value as "null". Madex.initialize writes PUBLISHER_URL and
        // CABINET after this loop.
        for (String key : customParams.keySet()) {
            Madex.setCustomParams(key, customParams.get(key) + "");
        }

        // Each of the two callbacks maps to one completion status; on failure the exception's
        // message is the error text, and it is empty for an AdException built without one.
        Madex.initialize(appID, new InitializationListener() {
            @Override
            public void onInitializeSuccess() {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
            }

            @Override
            public void onInitializeFailed(AdException e) {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, e.getMessage());
            }
        });

        // The outcome is reported once Madex has fetched its config. A load that comes before the
        // SDK is ready is refused by the isInitialized check with NOT_INITIALIZED.
    }

    @Override
    public String getSdkVersion() {
        return Madex.getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return BuildConfig.BUILD_VERSION;
    }

    /**
     * Both ad types are released with the type-only destroyAd, since this callback receives no
     * placement id.
     */
    @Override
    public void onDestroy() {
        Madex.destroyAd(Madex.INTERSTITIAL);
        Madex.destroyAd(Madex.REWARDED);
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener listener) {
        String placementID = parameters.getThirdPartyAdPlacementId();

        // Checks run in order and the first failure decides the error. With an activity present, a
        // false canLoadAd reports AD_NOT_READY even if the SDK is also uninitialized, and a null
        // placement id is caught only after both SDK queries have already been made with it.
        if (activity == null) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
        } else if (!Madex.canLoadAd(Madex.INTERSTITIAL, placementID)) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.AD_NOT_READY);
        } else if (!Madex.isInitialized()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else if (placementID == null) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
        } else {
            // Consent is refreshed from this request's parameters, and the new wrapper is
            // registered before loadAd so it is in place for the load callbacks.
            updateUserConsent(parameters);
            Madex.enableDebug(true);
            Madex.setInterstitialListener(new InterstitialAdListener(listener));
            Madex.loadAd(activity, Madex.INTERSTITIAL, placementID);
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        String placementID = parameters.getThirdPartyAdPlacementId();

        // Unlike load, show skips the canLoadAd and isInitialized checks; it only needs an
        // activity and a placement id.
        if (activity == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
        } else if (placementID == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
        } else {
            // A fresh wrapper around the listener MAX passed to this show call is registered
            // before showAd, so the display, hide and failure callbacks have a wrapper for it.
            Madex.setInterstitialListener(new InterstitialAdListener(listener));
            Madex.showAd(activity, Madex.INTERSTITIAL, placementID);
        }
    }

    /**
     * Follows loadInterstitialAd with the same check order and errors, using the rewarded type and
     * listener.
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, Activity activity, final MaxRewardedAdapterListener listener) {
        String placementID = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
        } else if (!Madex.canLoadAd(Madex.REWARDED, placementID)) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.AD_NOT_READY);
        } else if (!Madex.isInitialized()) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else if (placementID == null) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
        } else {
            updateUserConsent(parameters);
            Madex.enableDebug(true);
            Madex.setRewardedListener(new RewardedAdListener(listener));
            Madex.loadAd(activity, Madex.REWARDED, placementID);
        }
    }

    /**
     * Follows showInterstitialAd for the rewarded type.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        String placementID = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
        } else if (placementID == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
        } else {
            Madex.setRewardedListener(new RewardedAdListener(listener));
            Madex.showAd(activity, Madex.REWARDED, placementID);
        }
    }

    /**
     * MAX gives consent as a nullable Boolean. When it is null, setUserConsent is not called at
     * all, so an unknown value is never turned into false.
     */
    private void updateUserConsent(MaxAdapterParameters parameters) {
        Boolean consent = parameters.hasUserConsent();
        if (consent != null) {
            Madex.setUserConsent(consent);
        }
    }

    /**
     * Forwards each DortanexCore interstitial callback to the MAX listener, with errors passed
     * through mapError. The payload is not used.
     */
    private static class InterstitialAdListener implements InterstitialListener {
        private final MaxInterstitialAdapterListener listener;

        private InterstitialAdListener(MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInterstitialLoaded(AdPayload payload) {
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onInterstitialLoadFail(AdPayload payload, AdException error) {
            listener.onInterstitialAdLoadFailed(MadexMediationAdapter.mapError(error));
        }

        @Override
        public void onInterstitialShown(AdPayload payload) {
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onInterstitialShowFailed(AdPayload payload, AdException error) {
            listener.onInterstitialAdDisplayFailed(MadexMediationAdapter.mapError(error));
        }

        @Override
        public void onInterstitialClosed(AdPayload payload) {
            listener.onInterstitialAdHidden();
        }
    }

    /**
     * Unlike the interstitial wrapper this class is not static, because onRewardedFinished needs
     * the enclosing adapter's getReward.
     */
    private class RewardedAdListener implements RewardedListener {
        private final MaxRewardedAdapterListener listener;

        private RewardedAdListener(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRewardedLoaded(AdPayload payload) {
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onRewardedLoadFail(AdPayload payload, AdException error) {
            listener.onRewardedAdLoadFailed(MadexMediationAdapter.mapError(error));
        }

        @Override
        public void onRewardedShown(AdPayload payload) {
            listener.onRewardedAdDisplayed();
        }

        @Override
        public void onRewardedShowFailed(AdPayload payload, AdException error) {
            listener.onRewardedAdDisplayFailed(MadexMediationAdapter.mapError(error));
        }

        @Override
        public void onRewardedClosed(AdPayload payload) {
            listener.onRewardedAdHidden();
        }

        @Override
        public void onRewardedFinished(AdPayload payload) {
            // Only a finished rewarded ad grants the reward, using the reward object from the
            // adapter base class; a close alone reports only that the ad was hidden.
            listener.onUserRewarded(getReward());
        }
    }
}
