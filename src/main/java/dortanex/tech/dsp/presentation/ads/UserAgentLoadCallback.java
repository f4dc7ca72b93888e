/*
 * Load-chain step between inflating the ad layout and the next step: it takes the inflated View,
 * has the loader extract the user agent from it, and forwards that string.
 */
package dortanex.tech.dsp.presentation.ads;

import android.view.View;

/**
 * Receives the inflated layout, reads the user agent from its WebView and hands it on.
 */
public final class UserAgentLoadCallback extends LoadCallback {
    final BaseAdLoader ad;
    final LoadCallback callback;

    public UserAgentLoadCallback(BaseAdLoader ad, LoadCallback callback) {
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public void onResult(Object data) {
        // readUserAgent fills ad.userAgent, so it must run before the field is read on the next
        // line; the cast assumes the previous step delivered a View.
        ad.readUserAgent((View) data);
        callback.onResult(ad.userAgent);
    }
}
