/*
 * Robolectric tests of the DSP InterstitialAd against a StubServer whose units set the outcome:
 * "interstitial-main" loads one ad, "interstitial-triple" three, "rewarded-main" has the wrong
 * type, and unknown units fail. Each test points RequestFactory at the stub and loads through a
 * listener that records calls as strings. It then drives the shown ad through its WebView client,
 * ShownAd.close and the main looper shadow. Callbacks are posted to the main thread, so tests
 * either wait with Await or idle the looper before asserting.
 */
package dortanex.tech.dsp.presentation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import app.reporting.RequestFactory;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.FullscreenAdListener;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.unfiled.AnalyticTracker;
import stubs.StubServer;
import testsupport.Await;
import testsupport.ShownAd;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private StubServer server;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    private final FullscreenAdListener listener = new FullscreenAdListener() {
        public void onAdLoaded() { calls.add("loaded"); }
        // Records the message and whether the request info held an ID: "true", "false", or "null"
        // when no info was given.
        public void onAdLoadFailed(String message, RequestInfo info) {
            calls.add("failed:" + message + ":" + (info == null ? null : info.requestID != null));
        }
        public void onAdShown() { calls.add("shown"); }
        public void onAdShowFailed(String message) { calls.add("showFailed"); }
        public void onAdClicked() { calls.add("clicked"); }
        public void onAdClosed() { calls.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RequestFactory.SERVER_URL_PROPERTY);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        Await.until(condition, calls);
    }

    /**
     * The listener is set before loadAd so an early callback is not missed; returns once any
     * outcome has been recorded.
     */
    private InterstitialAd load(InterstitialAd ad) throws InterruptedException {
        ad.setListener(listener);
        ad.loadAd(activity);
        await(() -> !calls.isEmpty());
        return ad;
    }

    /**
     * Body of the newest /ad request, so tests that load several ads in turn check the latest one.
     */
    private JSONObject lastAdRequest() throws Exception {
        List<StubServer.Received> requests = server.received("/ad");
        return new JSONObject(requests.get(requests.size() - 1).body);
    }

    @Test
    public void loadsShowsClicksAndCloses() throws Exception {
        List<String> tracked = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        // The tracker must see start before loaded, as asserted below.
        ad.setAnalyticReporter(new AnalyticTracker() {
            public void onTrackLoadStart() { tracked.add("start"); }
            public void onTrackAdLoaded() { tracked.add("loaded"); }
            public void onTrackAdLoadFailed() { tracked.add("failed"); }
        });
        load(ad);
        assertEquals(List.of("loaded"), calls);
        assertEquals(List.of("start", "loaded"), tracked);
        JSONObject request = lastAdRequest();
        assertEquals("pub-1", request.getString("publisherID"));
        assertEquals("interstitial-main", request.getString("unitID"));
        assertEquals(activity.getPackageName(), request.getString("packageName"));
        assertEquals("Madex SDK", request.getString("appName"));
        // The user agent comes from the WebView-reading step of the load chain and must not be
        // empty.
        assertFalse(request.getString("userAgent").isEmpty());
        // The app block carries the SDK version and AdConfig's fixed platform.
        assertEquals("1.3.6", request.getJSONObject("app").getString("sdkVersion"));
        assertEquals("android", request.getJSONObject("app").getString("platform"));

        ad.showAd(activity);
        // Waits for both the shown callback and the impression post to /view.
        await(() -> calls.contains("shown") && server.received("/view").size() == 1);
        WebView view = ad.webViews.get(0);
        String landing = server.url() + "/landing?unit=interstitial-main";
        // The ad's client returns true for the landing URL, taking over that navigation instead of
        // loading it in the ad view.
        assertTrue(((ShadowWebView) Shadow.extract(view)).getWebViewClient().shouldOverrideUrlLoading(view, landing));
        // The landing URL is opened in an external activity, which the activity shadow records.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(landing, opened.getDataString());
        // The same click yields the clicked callback and one /click post.
        await(() -> calls.contains("clicked") && server.received("/click").size() == 1);

        ShownAd.close(activity);
        await(() -> calls.contains("closed"));
        assertEquals(List.of("loaded", "shown", "clicked", "closed"), calls);
        // After closing, the ad is back to NOT_LOADED and must be loaded again before another
        // show.
        assertEquals(AdLoadState.NOT_LOADED, ad.getState());
    }

    /**
     * One load fetches all three ads before reporting loaded; later requests are marked "extra",
     * and each close shows the next ad until the last close ends the show.
     */
    @Test
    public void extraAdsAreFetchedBeforeLoadedAndShownInTurn() throws Exception {
        InterstitialAd ad = load(new InterstitialAd(new AdConfig("pub-1", "interstitial-triple"), activity));
        assertEquals(List.of("loaded"), calls);
        assertEquals(3, ad.webViews.size());
        List<StubServer.Received> requests = server.received("/ad");
        assertEquals(3, requests.size());
        assertTrue(requests.get(1).body.contains("\"extra\""));

        ad.showAd(activity);
        ShownAd.close(activity);
        ShownAd.close(activity);
        // Two closes only move on to the next ad; there is no closed callback yet.
        assertFalse(calls.contains("closed"));
        ShownAd.close(activity);
        // The third close ends the show, with one /view post per ad.
        await(() -> calls.contains("closed") && server.received("/view").size() == 3);
    }

    /**
     * Four kinds of load failure, each with its message and whether a request ID was known.
     */
    @Test
    public void failedLoadsReportTheirReason() throws Exception {
        load(new InterstitialAd(new AdConfig("pub-1", "no-such-unit"), activity));
        // An unknown unit yields request info without an ID.
        assertEquals(List.of("failed:Unknown unit no-such-unit:false"), calls);

        calls.clear();
        load(new InterstitialAd(new AdConfig("pub-1", "rewarded-main"), activity));
        // The rewarded unit answers with a request ID, but its type does not match this
        // interstitial loader.
        assertEquals(List.of("failed:Incorrect unitID! UnitID is setup for different ad type.:true"), calls);

        calls.clear();
        InterstitialAd noHtml = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        noHtml.setListener(listener);
        // A hand-built 200 response whose body holds only requestID and adType.
        Response response = new Response.Builder()
                .request(new Request.Builder().url(server.url()).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{\"requestID\":\"r\",\"adType\":1}", MediaType.get("application/json")))
                .build();
        // The Call argument is passed as null; the callback is driven directly, with no HTTP round
        // trip.
        new InterstitialLoadCallback(noHtml, activity).onResponse(null, response);
        await(() -> !calls.isEmpty());
        assertEquals(List.of("failed:Error receiving a response.:true"), calls);

        calls.clear();
        // With the server stopped the request itself fails; the exact message is not asserted.
        server.stop();
        InterstitialAd offline = load(new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity));
        assertTrue(calls.get(0).startsWith("failed:"));
        // A failed load leaves the ad loadable again.
        assertTrue(offline.canLoadAd());
    }

    /**
     * Errors on resources other than the main frame are ignored, while a main-frame error turns a
     * loaded ad into a failed one.
     */
    @Test
    public void onlyAFailedPageFailsTheLoad() throws Exception {
        InterstitialAd ad = load(new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity));
        WebView view = ad.webViews.get(0);
        WebViewClient client = ((ShadowWebView) Shadow.extract(view)).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        client.onReceivedError(view, resourceRequest(false), error);
        // Runs whatever the client posted to the main thread before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), calls);
        // The sub-resource error leaves the ad loaded and showable.
        assertTrue(ad.canShowAd());

        client.onReceivedError(view, resourceRequest(true), error);
        shadowOf(Looper.getMainLooper()).idle();
        // The main-frame error is reported as a load failure even after loaded, and the ad can no
        // longer be shown.
        assertTrue(calls.get(1).startsWith("failed:Error receiving a response."));
        assertFalse(ad.canShowAd());
    }

    private static WebResourceRequest resourceRequest(boolean mainFrame) {
        // The proxy answers only isForMainFrame; every other method returns null, which throws
        // NullPointerException if that method returns a primitive.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /**
     * onAdLoaded is called from a background thread, so the listener call is posted to the main
     * looper; the listener is cleared before that post runs, and the assertion expects the call to
     * arrive anyway, so the posted task uses the listener held when it was posted.
     */
    @Test
    public void removingTheListenerWhileItsCallbackIsPostedDoesNotCrash() throws Exception {
        InterstitialAd ad = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        ad.setListener(listener);
        Thread httpThread = new Thread(ad::onAdLoaded);
        httpThread.start();
        httpThread.join();
        ad.setListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), calls);
    }

    @Test
    public void advertisingIdIsSentOnlyWithConsent() throws Exception {
        // The setting stays in place for the whole test, so it applies to all three loads below.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "ad-id-1");
        load(new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity));
        // Without consent the ID is left out even though one is available.
        assertFalse(lastAdRequest().has("ifa"));

        InterstitialAd consented = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        consented.setUserConsent(true);
        calls.clear();
        load(consented);
        assertEquals("ad-id-1", lastAdRequest().getString("ifa"));

        // With ad tracking limited, consent alone no longer sends the ID.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        InterstitialAd limited = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        limited.setUserConsent(true);
        calls.clear();
        load(limited);
        assertFalse(lastAdRequest().has("ifa"));
    }

    /**
     * A show before any load fails through the listener, and a second loadAd during a load is
     * dropped instead of sending a second request.
     */
    @Test
    public void secondLoadWhileLoadingAndShowBeforeLoadAreRefused() throws Exception {
        InterstitialAd ad = new InterstitialAd(new AdConfig("pub-1", "interstitial-main"), activity);
        ad.setListener(listener);
        ad.showAd(activity);
        // The show failure is posted, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("showFailed"), calls);

        calls.clear();
        ad.loadAd(activity);
        ad.loadAd(activity);
        await(() -> !calls.isEmpty());
        assertEquals(List.of("loaded"), calls);
        // Only one /ad request was sent for the two calls.
        assertEquals(1, server.received("/ad").size());
    }
}
