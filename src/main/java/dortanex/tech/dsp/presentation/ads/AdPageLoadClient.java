package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Finishes an interstitial load once the ad page has rendered in its WebView.
 */
public final class AdPageLoadClient extends NoErrorWebViewClient {
    final InterstitialLoadCallback responseCallback;
    final AdResponse response;
    final Activity activity;

    public AdPageLoadClient(InterstitialLoadCallback responseCallback, AdResponse adResponse, Activity activity) {
        this.responseCallback = responseCallback;
        this.response = adResponse;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // store the main ad and its web view under key 0
        responseCallback.ad.adResponses.put(0, response);
        responseCallback.ad.webViews.put(0, view);
        responseCallback.ad.onTrackAdLoaded();
        // With extra ads announced, loading goes on and onAdLoaded is left to that step.
        if (response.getAdCount() > 0) {
            responseCallback.ad.fetchAds(activity);
        } else {
            responseCallback.ad.onAdLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failed page fails the whole load and resets the state; a failed image, script or
        // pixel of the page is ignored, and onPageFinished still reports the ad.
        if (request.isForMainFrame()) {
            responseCallback.ad.onTrackAdLoadFailed();
            responseCallback.ad.onAdLoadFailed("Error receiving a response. " + error);
        }
    }
}
