/*
 * Implements MediationAdapter for the SDK's own DSP ads. initialize records app_id from the server
 * parameters, and isInitialized is true only while that value is non-null. Each load builds an
 * InterstitialAd or RewardedAd loader, connects its FullscreenAdListener to the AdapterListener,
 * and stores the loader under that listener. showAd later finds the loader through the same
 * listener. For mediation loads the listener is the MediationAd, so each placement keeps one
 * current loader.
 */
package dortanex.tech.adapters.dortanex;

import android.app.Activity;

import java.util.HashMap;

import dortanex.tech.core.mediation.AdapterInitListener;
import dortanex.tech.dsp.presentation.ads.BaseAdLoader;
import dortanex.tech.dsp.presentation.ads.InterstitialAd;
import dortanex.tech.dsp.presentation.ads.RewardedAd;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.FullscreenAdListener;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.AdapterListener;
import dortanex.tech.unfiled.AdapterParameters;
import dortanex.tech.unfiled.AnalyticTracker;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.MediationInfo;

/**
 * The SDK's own network: loads and shows the DSP's ads, one loader for each mediation ad.
 */
public class DortanexAdapter implements MediationAdapter {

    /**
     * MediationAd does not override equals, so keys match by object. A new load for the same
     * listener replaces the old loader, and no method here removes entries.
     */
    private final HashMap<AdapterListener, BaseAdLoader> loaders = new HashMap<>();
    private String appId;

    @Override
    public String getShortName() {
        return "DortanexCore";
    }

    @Override
    public String getAdapterVersion() {
        return "1.3.6";
    }

    @Override
    public boolean isInitialized() {
        return appId != null;
    }

    @Override
    public void initialize(Activity activity, AdapterInitializationParameters parameters, AdapterInitListener listener) {
        // A failed initialize also stores null, so isInitialized becomes false again and
        // MediationAd.startLoad asks the registry to initialize on the next attempt.
        appId = (String) parameters.getServerParameters().get("app_id");
        if (appId == null) {
            listener.onInitializationFailed(new AdException(AdException.Code.AUTH_ERROR, "Invalid publisher id"));
        } else {
            listener.onInitializationSuccess();
        }
    }

    @Override
    public void loadInterstitial(Activity activity, AdapterParameters parameters, AdapterListener listener) {
        // MediationAd reaches this only after isInitialized is true, either directly or through
        // AdapterInitListener on success, so appId is set when AdConfig is built.
        load(activity, new InterstitialAd(new AdConfig(appId, parameters.getAdUnitId()), activity), parameters, listener);
    }

    @Override
    public void loadRewarded(Activity activity, AdapterParameters parameters, AdapterListener listener) {
        load(activity, new RewardedAd(new AdConfig(appId, parameters.getAdUnitId()), activity), parameters, listener);
    }

    @Override
    public void showAd(Activity activity, AdapterListener listener) {
        // The lookup uses the listener given to the load, so showing with a different listener
        // object reports not loaded even when an ad is ready.
        BaseAdLoader loader = loaders.get(listener);
        if (loader == null) {
            listener.onAdShowFailed(new AdException(AdException.Code.INTERNAL_ERROR, "Ad is not loaded yet."));
        } else {
            loader.showAd(activity);
        }
    }

    /**
     * A failure with no answer from the ad server is a timeout; one with an answer carries its
     * request id.
     */
    private void load(Activity activity, BaseAdLoader loader, AdapterParameters parameters,
                      AdapterListener listener) {
        // One MediationInfo is built per load and reused for the loaded, shown and clicked
        // callbacks, so all three report the same unit, placement and network name.
        MediationInfo info = new MediationInfo(parameters.getAdUnitId(), null, null,
                parameters.getThirdPartyAdPlacementId(), getShortName());
        loader.setUserConsent(parameters.hasUserConsent());
        // MediationAd implements AnalyticTracker, so for mediation loads the loader gets the ad as
        // its reporter. MediationAd sends this adapter's load events only through those tracker
        // callbacks.
        if (listener instanceof AnalyticTracker) {
            loader.setAnalyticReporter((AnalyticTracker) listener);
        }
        loader.setListener(new FullscreenAdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(info);
            }

            @Override
            public void onAdLoadFailed(String message, RequestInfo requestInfo) {
                HashMap<String, Object> externalInfo = new HashMap<>();
                // Example: requestInfo null gives TIMEOUT_ERROR with an empty map, which
                // MediationAd retries on this adapter. requestInfo with requestID r1 gives
                // NO_CONTENT_ERROR and {requestID=r1}, which MediationAd moves past. In both cases
                // MediationAd copies the map into its server parameters, so a timeout drops any
                // earlier requestID.
                int code = AdException.Code.TIMEOUT_ERROR;
                if (requestInfo != null) {
                    externalInfo.put("requestID", requestInfo.requestID);
                    code = AdException.Code.NO_CONTENT_ERROR;
                }
                AdException adException = new AdException(code, externalInfo);
                adException.setCaused(message);
                listener.onAdLoadFailed(adException);
            }

            @Override
            public void onAdShown() {
                listener.onAdShown(info);
            }

            @Override
            public void onAdShowFailed(String message) {
                listener.onAdShowFailed(new AdException(AdException.Code.INTERNAL_ERROR, message));
            }

            @Override
            public void onAdClicked() {
                listener.onClicked(info);
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
        // Stored before loadAd, so a show that follows a load finishing inside loadAd still finds
        // the loader.
        loaders.put(listener, loader);
        loader.loadAd(activity);
    }
}
