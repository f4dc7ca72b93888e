/*
 * Exercises MadexMediationAdapter as AppLovin MAX would, against a StubServer on loopback that the
 * SDK reaches through the RequestFactory.SERVER_URL_PROPERTY system property. MaxHost supplies
 * proxy parameters and listeners that all append to one host.calls list, so each test reads its
 * outcome as that list in order, with entry 0 normally the onCompletion from initialization. Work
 * that goes to the server finishes on other threads, so tests wait with Await.until, while
 * failures reported synchronously are asserted at once. Madex's static queries and the server's
 * recorded requests confirm state that the callbacks don't show.
 */
package dortanex.tech.madex.networks.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reporting.RequestFactory;
import dortanex.tech.core.services.ServiceLocator;
import dortanex.tech.madex.Madex;
import dortanex.tech.unfiled.AdException;
import stubs.StubServer;
import testsupport.Await;
import testsupport.MaxHost;
import testsupport.ShownAd;

@RunWith(RobolectricTestRunner.class)
public class MadexMediationAdapterTest {

    private StubServer server;
    private Activity activity;
    private MadexMediationAdapter adapter;
    private final MaxHost host = new MaxHost();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Set before the adapter makes any request, so every SDK call in the test reaches this
        // test's server.
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        // These ServiceLocator fields are static, so they are cleared for each test instead of
        // keeping what the previous test set up.
        ServiceLocator.adapterRegistry = null;
        ServiceLocator.eventTracker = null;
        // A created, started and resumed activity, whose content view ShownAd later searches for
        // the ad on screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MadexMediationAdapter(AppLovinSdk.getInstance(activity));
    }

    @After
    public void tearDown() {
        // Stops whichever server the test ended with; refusedLoadsAndShows replaces the one made
        // in setUp.
        server.stop();
        System.clearProperty(RequestFactory.SERVER_URL_PROPERTY);
    }

    /**
     * Initializes with consent and with custom unit ids that match entries in StubServer's table.
     */
    private void initialize(String appId) throws InterruptedException {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("app_id", appId);
        Bundle custom = new Bundle();
        custom.putString("coreInterstitialUnitId", "interstitial-main");
        custom.putString("coreRewardedUnitId", "rewarded-main");
        adapter.initialize(MaxHost.parameters(MaxAdapterInitializationParameters.class, null, serverParameters, custom, true),
                activity, host.listener(MaxAdapter.OnCompletionListener.class));
        // The /config fetch completes off the main thread, so the wait is for the first recorded
        // call rather than for initialize to return.
        Await.until(() -> !host.calls.isEmpty(), host.calls);
    }

    private static MaxAdapterResponseParameters placement(String placementId) {
        // Only the placement id varies; server and custom bundles are empty and consent is left
        // null.
        return MaxHost.parameters(MaxAdapterResponseParameters.class, placementId, new Bundle(), new Bundle(), null);
    }

    private void awaitCall(String call) throws InterruptedException {
        Await.until(() -> host.calls.contains(call), host.calls);
    }

    @Test
    public void initializeNeedsAnAppIdAndFetchesTheConfig() throws Exception {
        // With no app_id the failure is reported before initialize returns, which is why the next
        // line asserts without waiting.
        adapter.initialize(MaxHost.parameters(MaxAdapterInitializationParameters.class, null, new Bundle(), new Bundle(), null),
                activity, host.listener(MaxAdapter.OnCompletionListener.class));
        assertEquals(List.of("onCompletion [INITIALIZED_FAILURE, Invalid publisher id]"), host.calls);

        host.calls.clear();
        initialize("pub-9");
        assertEquals(List.of("onCompletion [INITIALIZED_SUCCESS, null]"), host.calls);
        // The app id reaches the server as the id field of the first /config request body.
        assertEquals("pub-9", new JSONObject(server.received("/config").get(0).body).getString("id"));
    }

    @Test
    public void interstitialLoadsShowsAndHides() throws Exception {
        initialize("pub-1");
        MaxInterstitialAdapterListener listener = host.listener(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(placement("inter-a"), activity, listener);
        // Loading has already begun when loadInterstitialAd returns, so the same placement can't
        // be loaded again yet.
        assertTrue(Madex.isAdLoading(Madex.INTERSTITIAL, "inter-a"));
        assertFalse(Madex.canLoadAd(Madex.INTERSTITIAL, "inter-a"));
        // This second load while the first is in flight fails at once with AD_NOT_READY, landing
        // at index 1, after onCompletion and before the first load's success.
        adapter.loadInterstitialAd(placement("inter-a"), activity, listener);
        awaitCall("onInterstitialAdLoaded");
        assertEquals("onInterstitialAdLoadFailed [" + MaxAdapterError.AD_NOT_READY + "]", host.calls.get(1));
        assertTrue(Madex.isAdLoaded(Madex.INTERSTITIAL, "inter-a"));

        adapter.showInterstitialAd(placement("inter-a"), activity, listener);
        awaitCall("onInterstitialAdDisplayed");
        // Closing through the on-screen button is what leads to onInterstitialAdHidden, after
        // which the placement no longer counts as loaded.
        ShownAd.close(activity);
        awaitCall("onInterstitialAdHidden");
        assertFalse(Madex.isAdLoaded(Madex.INTERSTITIAL, "inter-a"));

        // The first /event request names the network, the publisher from initialization and, in
        // adFormat, the placement id.
        JSONObject event = new JSONObject(server.received("/event").get(0).body);
        assertEquals("madex", event.getString("cabinetName"));
        assertEquals("pub-1", event.getString("publisherID"));
        assertEquals("inter-a", event.getString("adFormat"));
    }

    @Test
    public void rewardedLoadsShowsRewardsAndHides() throws Exception {
        initialize("pub-1");
        MaxRewardedAdapterListener listener = host.listener(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(placement("rewarded-a"), activity, listener);
        awaitCall("onRewardedAdLoaded");
        adapter.showRewardedAd(placement("rewarded-a"), activity, listener);
        awaitCall("onRewardedAdDisplayed");
        ShownAd.close(activity);
        awaitCall("onRewardedAdHidden");
        // Expected order: 0 onCompletion, 1 loaded, 2 displayed, 3 onUserRewarded with its
        // arguments, 4 hidden; a size of 5 rules out a second reward or any other call.
        assertEquals(List.of("onRewardedAdLoaded", "onRewardedAdDisplayed"), host.calls.subList(1, 3));
        assertTrue(host.calls.get(3).startsWith("onUserRewarded"));
        assertEquals(5, host.calls.size());
    }

    @Test
    public void refusedLoadsAndShows() throws Exception {
        // With the server down before initialization no config can be fetched, yet an onCompletion
        // is still awaited as entry 0.
        server.stop();
        adapter.initialize(MaxHost.parameters(MaxAdapterInitializationParameters.class, null, bundle("app_id", "pub-1"),
                new Bundle(), null), activity, host.listener(MaxAdapter.OnCompletionListener.class));
        Await.until(() -> !host.calls.isEmpty(), host.calls);
        MaxInterstitialAdapterListener listener = host.listener(MaxInterstitialAdapterListener.class);
        // The four calls below all fail synchronously: a load before a successful initialization,
        // a load with no activity, a show of a placement never loaded, and a show with no
        // placement id.
        adapter.loadInterstitialAd(placement("inter-b"), activity, listener);
        adapter.loadInterstitialAd(placement("inter-b"), null, listener);
        adapter.showInterstitialAd(placement("inter-b"), activity, listener);
        adapter.showInterstitialAd(placement(null), activity, listener);
        assertEquals(List.of(
                "onInterstitialAdLoadFailed [" + MaxAdapterError.NOT_INITIALIZED + "]",
                "onInterstitialAdLoadFailed [" + MaxAdapterError.MISSING_ACTIVITY + "]",
                "onInterstitialAdDisplayFailed [" + MaxAdapterError.INTERNAL_ERROR + "]",
                "onInterstitialAdDisplayFailed [" + MaxAdapterError.INVALID_CONFIGURATION + "]"),
                host.calls.subList(1, 5));

        host.calls.clear();
        // A fresh server and property let the same adapter initialize again, successfully, after
        // the failed attempt.
        server = new StubServer();
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        initialize("pub-1");
        // A null placement id fails the rewarded load at once with INVALID_CONFIGURATION, recorded
        // right after the new onCompletion.
        adapter.loadRewardedAd(placement(null), activity, host.listener(MaxRewardedAdapterListener.class));
        assertEquals("onRewardedAdLoadFailed [" + MaxAdapterError.INVALID_CONFIGURATION + "]", host.calls.get(1));
        assertFalse(Madex.canLoadAd(Madex.BANNER, "banner-a"));
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void mapErrorCoversEachCode() {
        // mapError is static and needs no initialization; AUTH_ERROR and INCORRECT_AD_UNIT_ERROR
        // both map to INVALID_CONFIGURATION, and UNKNOWN_ERROR falls to INTERNAL_ERROR.
        assertEquals(MaxAdapterError.NO_FILL, MadexMediationAdapter.mapError(new AdException(AdException.Code.NO_CONTENT_ERROR)));
        assertEquals(MaxAdapterError.TIMEOUT, MadexMediationAdapter.mapError(new AdException(AdException.Code.TIMEOUT_ERROR)));
        assertEquals(MaxAdapterError.SERVER_ERROR, MadexMediationAdapter.mapError(new AdException(AdException.Code.SERVER_ERROR)));
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION, MadexMediationAdapter.mapError(new AdException(AdException.Code.AUTH_ERROR)));
        assertEquals(MaxAdapterError.INVALID_CONFIGURATION,
                MadexMediationAdapter.mapError(new AdException(AdException.Code.INCORRECT_AD_UNIT_ERROR)));
        assertEquals(MaxAdapterError.BAD_REQUEST, MadexMediationAdapter.mapError(new AdException(AdException.Code.DEPRECATED_ERROR)));
        assertEquals(MaxAdapterError.INTERNAL_ERROR, MadexMediationAdapter.mapError(new AdException(AdException.Code.UNKNOWN_ERROR)));
    }

    @Test
    public void versionsAndDestroy() throws Exception {
        // Versions are read before initialization, so they don't depend on the fetched config;
        // 1.3.6 also matches the latestVersion StubServer returns.
        assertEquals("1.3.6", adapter.getSdkVersion());
        assertEquals("1.2.6", adapter.getAdapterVersion());
        initialize("pub-1");
        adapter.loadInterstitialAd(placement("inter-c"), activity, host.listener(MaxInterstitialAdapterListener.class));
        adapter.loadRewardedAd(placement("rewarded-c"), activity, host.listener(MaxRewardedAdapterListener.class));
        Await.until(() -> host.calls.contains("onInterstitialAdLoaded") && host.calls.contains("onRewardedAdLoaded"), host.calls);
        // onDestroy drops both loaded ads before it returns, since the checks below run without
        // waiting.
        adapter.onDestroy();
        assertFalse(Madex.isAdLoaded(Madex.INTERSTITIAL, "inter-c"));
        assertFalse(Madex.isAdLoaded(Madex.REWARDED, "rewarded-c"));
    }
}
