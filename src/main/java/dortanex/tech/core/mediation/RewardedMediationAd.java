/*
 * Runs a rewarded placement through MediationAd. The base class chooses the adapter, this subclass
 * asks it to load or show, and each lifecycle event first updates the base class and then reports
 * to the RewardedListener. setListener must be called before loading, since every callback calls
 * the listener without a null check.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.core.RewardedListener;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.utils.SdkUtils;

/**
 * A rewarded placement run through the mediation, reporting to its RewardedListener.
 */
public class RewardedMediationAd extends MediationAd {

    private RewardedListener listener;

    public RewardedMediationAd(String placement) {
        super(placement);
    }

    public void setListener(RewardedListener listener) {
        this.listener = listener;
    }

    /**
     * Built anew on each call from this ad, the adapter's formatted class name and the "Rewarded"
     * format, so it follows whichever adapter is passed in.
     */
    private MediationAdapterParameters parametersFor(MediationAdapter adapter) {
        return new MediationAdapterParameters(this, SdkUtils.getFormattedClassName(adapter.getClass()),
                "Rewarded");
    }

    @Override
    public String getAdUnitId() {
        // Uses the adapter the base class currently holds, so the unit id changes when that
        // adapter does.
        return parametersFor(getAdapter()).getAdUnitId();
    }

    @Override
    public void loadWithAdapter(Activity activity, MediationAdapter adapter) {
        adapter.loadRewarded(activity, parametersFor(adapter), this);
    }

    @Override
    public void showWithAdapter(Activity activity, MediationAdapter adapter) {
        adapter.showAd(activity, this);
    }

    @Override
    public void handleFailure(AdException adException) {
        listener.onRewardedLoadFail(createPayload(), adException);
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        listener.onRewardedLoaded(createPayload());
    }

    @Override
    public void onAdShown(MediationInfo info) {
        super.onAdShown(info);
        listener.onRewardedShown(createPayload());
    }

    @Override
    public void onAdShowFailed(AdException adException) {
        super.onAdShowFailed(adException);
        listener.onRewardedShowFailed(createPayload(), adException);
    }

    /**
     * The network has no reward event of its own: an ad that was shown to its close has finished.
     */
    @Override
    public void onAdClosed() {
        // Finished is reported before the base close handling and closed after it, so one close
        // always gives the listener finished and then closed.
        listener.onRewardedFinished(createPayload());
        super.onAdClosed();
        listener.onRewardedClosed(createPayload());
    }
}
