/*
 * Handles the HTTP reply to the ad request: a valid ad is rendered with an AdPageLoadClient that
 * finishes the load, and every other outcome reports a tracked failure, which returns the loader
 * to NOT_LOADED.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.data.repositories.AdRepository;
import dortanex.tech.dsp.domain.usecases.ParseAdResponseUseCase;

public final class InterstitialLoadCallback implements Callback {
    /**
     * Fullscreen ad loader.
     */
    final InterstitialAd ad;
    final Activity activity;

    public InterstitialLoadCallback(InterstitialAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ad.onTrackAdLoadFailed();
        ad.onAdLoadFailed(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A null result from parsing is treated as an unreadable reply.
        AdResponse adResponse = new ParseAdResponseUseCase().execute(response, new AdRepository());
        if (adResponse == null) {
            ad.onTrackAdLoadFailed();
            ad.onAdLoadFailed("Error receiving a response.");
        } else if (ad.isAdResponseValid(adResponse)) {
            ad.setRequestInfo(adResponse);
            // Loaded is not reported here; AdPageLoadClient does it once the page finishes.
            ad.render(activity, adResponse, new AdPageLoadClient(this, adResponse, activity));
        } else { // invalid response, report the reason
            // Request info is kept for rejected replies too, so the listener's failure callback
            // receives it.
            ad.setRequestInfo(adResponse);
            AdError error = adResponse.getError();
            ad.onTrackAdLoadFailed();
            // The server error comes first: a reply with an error and a wrong ad type reports the
            // error.
            if (error != null) {
                ad.onAdLoadFailed(error.getMessage());
            } else if (ad.getAdType() != adResponse.getAdType()) {
                ad.onAdLoadFailed("Incorrect unitID! UnitID is setup for different ad type.");
            } else {
                ad.onAdLoadFailed("Error receiving a response.");
            }
        }
    }
}
