/*
 * Ignores its result and fetches the ad with the loader and activity held by the UserAgentCallback
 * it was given.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Last step before the ad request: with user agent and IFA known, the ad is fetched.
 */
public final class DeviceIfaCallback extends LoadCallback {
    final UserAgentCallback userAgentCallback;

    public DeviceIfaCallback(UserAgentCallback userAgentCallback) {
        this.userAgentCallback = userAgentCallback;
    }

    @Override
    public void onResult(Object data) {
        userAgentCallback.ad.fetchAd(userAgentCallback.activity);
    }
}
