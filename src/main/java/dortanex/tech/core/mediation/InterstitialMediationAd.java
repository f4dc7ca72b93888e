/*
 * Interstitial form of MediationAd. It builds the adapter parameters for the current network,
 * calls the adapter's interstitial load and generic show, and forwards outcomes to its
 * InterstitialListener. Each override lets MediationAd change the state first and only then tells
 * the listener, so the listener always sees the new state.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.core.InterstitialListener;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.utils.SdkUtils;

/**
 * An interstitial placement run through the mediation, reporting to its InterstitialListener.
 */
public class InterstitialMediationAd extends MediationAd {

    private InterstitialListener listener;

    public InterstitialMediationAd(String placement) {
        super(placement);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * New parameters are built on every call from this ad, the adapter's formatted class name and
     * the label Interstitial, so getAdUnitId follows whichever network is current.
     */
    private MediationAdapterParameters parametersFor(MediationAdapter adapter) {
        return new MediationAdapterParameters(this, SdkUtils.getFormattedClassName(adapter.getClass()),
                "Interstitial");
    }

    @Override
    public String getAdUnitId() {
        return parametersFor(getAdapter()).getAdUnitId();
    }

    @Override
    public void loadWithAdapter(Activity activity, MediationAdapter adapter) {
        adapter.loadInterstitial(activity, parametersFor(adapter), this);
    }

    @Override
    public void showWithAdapter(Activity activity, MediationAdapter adapter) {
        adapter.showAd(activity, this);
    }

    @Override
    public void handleFailure(AdException adException) {
        // Reached only when the whole load has failed, after the ad has already reset.
        listener.onInterstitialLoadFail(createPayload(), adException);
    }

    @Override
    public void markLoaded() {
        // super runs first, so the state is already LOADED when the listener hears; a listener
        // that shows at once passes canShow.
        super.markLoaded();
        listener.onInterstitialLoaded(createPayload());
    }

    @Override
    public void onAdShown(MediationInfo info) {
        super.onAdShown(info);
        listener.onInterstitialShown(createPayload());
    }

    @Override
    public void onAdShowFailed(AdException adException) {
        super.onAdShowFailed(adException);
        listener.onInterstitialShowFailed(createPayload(), adException);
    }

    @Override
    public void onAdClosed() {
        // The ad resets before the listener hears, so a load started from onInterstitialClosed is
        // allowed.
        super.onAdClosed();
        listener.onInterstitialClosed(createPayload());
    }
}
