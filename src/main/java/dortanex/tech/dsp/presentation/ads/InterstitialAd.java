/*
 * Loads and shows full-screen WebView ads. fetchAd clears earlier results and sends the main
 * request. fetchAds then requests each extra ad, renders it off screen, and files the response and
 * WebView under the ad's key once its page finishes. The load completes when keys 0 to count all
 * hold a WebView, and showAd then steps through them, tracking views and clicks for each ad.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.data.repositories.AdRepository;
import dortanex.tech.dsp.domain.usecases.ParseAdResponseUseCase;
import dortanex.tech.dsp.unfiled.AdConfig;
import web.WebViewSettings;

/**
 * Full screen ad loader. The main ad and the extra ads that its response announces are rendered
 * under keys 0, 1, 2... and shown in that order.
 */
public class InterstitialAd extends BaseAdLoader {

    /**
     * Both maps use the same keys, 0 for the main ad and 1 onwards for the extras; showPosition
     * needs an entry in both for every key it reaches.
     */
    final HashMap<Integer, AdResponse> adResponses = new HashMap<>();
    final HashMap<Integer, WebView> webViews = new HashMap<>();

    public InterstitialAd(AdConfig adConfig, Activity activity) {
        super(adConfig, activity);
    }

    @Override
    public int getAdType() {
        return AdResponse.TYPE_INTERSTITIAL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_webview;
    }

    public void installWebView(WebView view, WebViewClient client) {
        WebViewSettings.configure(view);
        view.setWebViewClient(client);
    }

    public String getTemplate(AdResponse response) {
        return response.getHtml();
    }

    /**
     * Renders the response's page in a new WebView with this client; a WebView must be created and
     * used on the UI thread.
     */
    void render(Activity activity, AdResponse response, WebViewClient client) {
        activity.runOnUiThread(() -> {
            WebView view = new WebView(activity);
            installWebView(view, client);
            // Loading starts here, and the client's onPageFinished decides when the rendered ad
            // counts as ready.
            view.loadDataWithBaseURL("https://sdk.example/ad", getTemplate(response), "text/html", null, null);
        });
    }

    @Override
    public void fetchAd(Activity activity) {
        // Clearing both maps first keeps an earlier load's results out of the size check and out
        // of the next show.
        adResponses.clear();
        webViews.clear();
        getHttpClient().newCall(createRequest(activity, createAdRequest(activity)))
                .enqueue(new InterstitialLoadCallback(this, activity));
    }

    /**
     * Fetches each extra ad announced by the main response, with its key as the request's extra
     * value. The load ends once all have rendered, or at the first that fails.
     */
    void fetchAds(Activity activity) {
        // Key 0 must already hold the main response; with an adCount of 0 the loop sends nothing.
        final int count = adResponses.get(0).getAdCount();
        for (int key = 1; key <= count; key++) {
            // The loop variable keeps changing, so each callback captures its own final copy of
            // the key.
            final int position = key;
            // Each extra is requested with its key as the extra value, so for an adCount of 2 the
            // requests carry "1" and "2".
            getHttpClient().newCall(createRequest(activity, createAdRequest(activity, String.valueOf(position))))
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            failExtraAd(activity, e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            AdResponse extra = new ParseAdResponseUseCase().execute(response, new AdRepository());
                            // A single rejected extra fails the whole load, not just that ad.
                            if (!isAdResponseValid(extra)) {
                                failExtraAd(activity, "Error receiving a response.");
                                return;
                            }
                            render(activity, extra, new NoErrorWebViewClient() {
                                @Override
                                public void onPageFinished(WebView page, String url) {
                                    // Stored only after the page has finished, so a WebView counts
                                    // toward the load only once it is rendered.
                                    adResponses.put(position, extra);
                                    webViews.put(position, page);
                                    // count + 1 covers key 0 and keys 1 to count, so with an
                                    // adCount of 2 the load completes when the third WebView
                                    // lands. The state check keeps a late page from completing a
                                    // load that has already left LOADING.
                                    if (webViews.size() == count + 1 && getState() == AdLoadState.LOADING) {
                                        onAdLoaded();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void failExtraAd(Activity activity, String message) {
        activity.runOnUiThread(() -> {
            // Runs on the UI thread like the page callbacks and reports only while LOADING, so a
            // failure that arrives after the load has left that state is dropped.
            if (getState() == AdLoadState.LOADING) {
                onAdLoadFailed(message);
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // When canShowAd says no, a show failure is reported and no views are added.
        if (!canShowAd()) {
            onAdShowFailed("Ad is not loaded yet.");
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        // The frame covers the activity's content and hosts each ad in turn; it is removed when
        // the last ad closes.
        activity.addContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onAdShown();
        showPosition(activity, frame, 0);
    }

    /**
     * Puts the ad under this key on screen with a close button; a tap on the ad's link opens it.
     * The close button moves to the next ad, and after the last one closes the ad.
     */
    private void showPosition(Activity activity, FrameLayout frame, int key) {
        AdResponse response = adResponses.get(key);
        WebView view = webViews.get(key);
        // Clearing the frame drops the previous ad and its close button before this key's pair is
        // added.
        frame.removeAllViews();
        // Replacing the render-time client also stops its onPageFinished from writing to the maps
        // again.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView page, String url) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                onAdClicked();
                trackClick(response.getClickUrl());
                // Returning true keeps the WebView from navigating by itself, so the link opens
                // only through the started activity.
                return true;
            }
        });
        frame.addView(view);
        Button close = new Button(activity);
        close.setText(R.string.ad_close);
        close.setOnClickListener(button -> {
            // With keys 0, 1 and 2, taps go from 0 to 1 to 2, and the tap on 2 closes; a missing
            // key ends the sequence early.
            if (webViews.containsKey(key + 1)) {
                showPosition(activity, frame, key + 1);
            } else {
                ((ViewGroup) frame.getParent()).removeView(frame);
                onAdClosed();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The view URL is tracked once for each ad as it is put on screen.
        trackView(response.getViewUrl());
    }
}
