/*
 * Callbacks an adapter fires as its ad moves from load to show, click and close; successes carry
 * the network's MediationInfo, failures an AdException.
 */
package dortanex.tech.unfiled;

/**
 * What a network adapter reports about the ad it loads and shows.
 */
public interface AdapterListener {

    void onAdLoaded(MediationInfo info);

    void onAdLoadFailed(AdException adException);

    void onAdShown(MediationInfo info);

    void onAdShowFailed(AdException adException);

    void onClicked(MediationInfo info);

    /**
     * Closing carries no MediationInfo, unlike the other success callbacks.
     */
    void onAdClosed();
}
