/*
 * Robolectric tests of InterstitialMediationAd's waterfall over adapters taken from
 * ServiceLocator.adapterRegistry, with a StubServer standing in for the event and mediation
 * endpoints. setUp points RequestFactory at the stub, installs an EventTracker sharing the test's
 * tags map, and gives the ad an adapter config and a listener that records each outcome as a
 * string. load installs the adapters in waterfall order before calling loadAd and waits for the
 * first outcome. events sorts what the server received, so step-numbered event names can be
 * compared even though they are posted concurrently.
 */
package dortanex.tech.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reporting.RequestFactory;
import dortanex.tech.adapters.dortanex.DortanexAdapter;
import dortanex.tech.analytics.EventTracker;
import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.core.AdPayload;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.services.AdapterRegistry;
import dortanex.tech.core.services.ServiceLocator;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.AdapterListener;
import dortanex.tech.unfiled.AdapterParameters;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.MediationInfo;
import stubs.StubServer;
import testsupport.Await;
import testsupport.ShownAd;

@RunWith(RobolectricTestRunner.class)
public class MediationWaterfallTest {

    /** Another network, as the registry may hold: loads as told, or fails with the given code. */
    static final class TestAdapter implements MediationAdapter {
        final String version;
        final String networkName;
        /**
         * A negative code makes every load succeed; any other value fails each load with that
         * code.
         */
        final int failCode;
        boolean initialized;
        /**
         * Counts loadInterstitial calls so tests can show an adapter was skipped or tried only
         * once.
         */
        int loads;

        TestAdapter(String version, String networkName, int failCode) {
            this.version = version;
            this.networkName = networkName;
            this.failCode = failCode;
        }

        public String getShortName() { return networkName; }
        public String getAdapterVersion() { return version; }
        public boolean isInitialized() { return initialized; }

        /**
         * Marks itself initialized and reports success before returning, so the waterfall can
         * continue within the same call.
         */
        public void initialize(Activity activity, AdapterInitializationParameters parameters, AdapterInitListener listener) {
            initialized = true;
            listener.onInitializationSuccess();
        }

        public void loadInterstitial(Activity activity, AdapterParameters parameters, AdapterListener listener) {
            loads++;
            if (failCode < 0) {
                // Every success reports a price of 1.0 USD under this adapter's network name.
                listener.onAdLoaded(new MediationInfo("unit", 1.0, "USD", "place", networkName));
            } else {
                listener.onAdLoadFailed(new AdException(failCode));
            }
        }

        /**
         * Never calls the listener; only interstitial loads are exercised here.
         */
        public void loadRewarded(Activity activity, AdapterParameters parameters, AdapterListener listener) {
        }

        /**
         * Reports shown and then clicked at once and never closed, which is all the IronSource
         * test needs to trigger the view and click posts.
         */
        public void showAd(Activity activity, AdapterListener listener) {
            MediationInfo info = new MediationInfo("unit", 1.0, "USD", "place", networkName);
            listener.onAdShown(info);
            listener.onClicked(info);
        }
    }

    private StubServer server;
    private Activity activity;
    /**
     * One map shared by the EventTracker and the ad; the IronSource test adds requestID after
     * setTags and expects it in the registration, so later puts must reach the load.
     */
    private final HashMap<String, String> tags = new HashMap<>();
    /**
     * Listener outcomes in arrival order, such as "loaded:main" or "failed:1".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Counts every load attempt, retries included, through the overridden hook.
     */
    private int loadStarts;
    private InterstitialMediationAd ad;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Must be set before the tracker or the ad sends anything, or their requests would miss
        // the stub.
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tags.put("publisherID", "pub-1");
        // The cabinet that event names use when the core network reports, as in "[madex]".
        tags.put("CABINET", "Madex");
        tags.put("coreInterstitialUnitId", "interstitial-main");
        ServiceLocator.eventTracker = new EventTracker(activity, tags);
        // "main" becomes the placement ID reported in the listener's payload.
        ad = new InterstitialMediationAd("main") {
            @Override
            public void onTrackLoadStart() {
                loadStarts++;
                // The super call keeps the real tracking, so start events are still posted.
                super.onTrackLoadStart();
            }
        };
        ad.setTags(tags);
        // Adapter entries are keyed by the class's full name, the form
        // SdkUtils.getFormattedClassName gives; minVersion "2.0" is what makes a TestAdapter at
        // "1.9" deprecated.
        ad.setAdapterConfig(new MediationConfig.Settings(new JSONObject()
                .put("latestVersion", "1.3.6").put("minVersion", "1.0.0")
                .put("adapters", new JSONObject().put(TestAdapter.class.getName(),
                        new JSONObject().put("minVersion", "2.0").put("latestVersion", "2.1")))));
        ad.setListener(new InterstitialListener() {
            public void onInterstitialLoaded(AdPayload payload) { calls.add("loaded:" + payload.placementID); }
            public void onInterstitialLoadFail(AdPayload payload, AdException error) { calls.add("failed:" + error.getCode()); }
            public void onInterstitialShown(AdPayload payload) { calls.add("shown"); }
            public void onInterstitialShowFailed(AdPayload payload, AdException error) { calls.add("showFailed"); }
            public void onInterstitialClosed(AdPayload payload) { calls.add("closed"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the stopped server's URL does not leak into other test classes.
        System.clearProperty(RequestFactory.SERVER_URL_PROPERTY);
    }

    private void load(MediationAdapter... adapters) throws InterruptedException {
        // The registry order is the waterfall order.
        ServiceLocator.adapterRegistry = new AdapterRegistry(adapters);
        ad.loadAd(activity);
        // Returns at the first outcome; a single load is expected to end in exactly one loaded or
        // failed call.
        Await.until(() -> !calls.isEmpty(), calls);
    }

    /** The names of the events received, ordered by step: they are posted concurrently. */
    private List<String> events(int count) throws Exception {
        // Waits for at least count posts, since events are sent asynchronously after the listener
        // call.
        Await.until(() -> server.received("/event").size() >= count, server.received("/event").size());
        List<String> names = new ArrayList<>();
        for (StubServer.Received event : server.received("/event")) {
            names.add(new JSONObject(event.body).getString("event"));
        }
        // Natural order sorts by the step prefix, which matches step order only while steps stay
        // single digits.
        names.sort(null);
        return names;
    }

    /**
     * Core network path: two events for the load, a third once shown, and after closing the ad may
     * load again.
     */
    @Test
    public void loadsShowsAndClosesThroughTheDortanexAdapter() throws Exception {
        load(new DortanexAdapter());
        assertEquals(List.of("loaded:main"), calls);
        // Steps count from 1 within a load: start, then loaded.
        assertEquals(List.of("1-[madex]-ad_start_load", "2-[madex]-ad_loaded"), events(2));

        ad.showAd(activity);
        Await.until(() -> calls.contains("shown"), calls);
        // Closes the full-screen ad the adapter put up, which should produce the closed callback.
        ShownAd.close(activity);
        Await.until(() -> calls.contains("closed"), calls);
        // After sorting, index 2 holds the step 3 show event.
        assertEquals("3-[madex]-ad_shown", events(3).get(2));
        assertTrue(ad.canLoad(false));
    }

    /**
     * Events that fail to post are kept in the "dortanex_events" preferences and go out with the
     * next successful post.
     */
    @Test
    public void unsentEventIsKeptAndSentLater() throws Exception {
        EventTracker tracker = new EventTracker(activity, tags);
        // With the server down, the first post fails and the event should be stored instead.
        server.stop();
        tracker.createEvent(new EventRequest("ad_shown", "Yandex", "u", "r", "main", 1));
        SharedPreferences kept = activity.getSharedPreferences("dortanex_events", Context.MODE_PRIVATE);
        Await.until(() -> kept.getAll().size() == 1, kept.getAll());

        // The new stub listens at a new URL, so the property must be updated before the next
        // event.
        server = new StubServer();
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        // Sending this event also flushes the stored one, so two events arrive.
        tracker.createEvent(new EventRequest("ad_clicked", "Yandex", "u", "r", "main", 2));
        List<String> sent = events(2);
        assertTrue(sent.contains("1-[yandex]-ad_shown") && sent.contains("2-[yandex]-ad_clicked"));
        // A stored event is deleted once it has been sent.
        Await.until(() -> kept.getAll().isEmpty(), kept.getAll());
    }

    @Test
    public void missingConfigFailsWithCodeOne() throws Exception {
        // Even with an adapter that would load, a missing config makes the load fail with code 1.
        ad.setAdapterConfig(null);
        load(new TestAdapter("2.0", "Yandex", -1));
        assertEquals(List.of("failed:1"), calls);
    }

    @Test
    public void deprecatedAdapterIsSkippedAndOthersInitializedFirst() throws Exception {
        TestAdapter old = new TestAdapter("1.9", "Yandex", -1);
        TestAdapter current = new TestAdapter("2.0", "Mintegral", -1);
        load(old, current);
        assertEquals(List.of("loaded:main"), calls);
        assertEquals(0, old.loads);
        assertTrue(current.initialized);
        assertEquals(List.of("1-[yandex]-ad_start_load", "2-[yandex]-ad_load_failed",
                "3-[mintegral]-ad_start_load", "4-[mintegral]-ad_loaded"), events(4));
    }

    @Test
    public void failuresAdvanceAndTheLastOneEndsTheLoad() throws Exception {
        TestAdapter first = new TestAdapter("2.0", "Yandex", AdException.Code.NO_CONTENT_ERROR);
        TestAdapter last = new TestAdapter("2.0", "Mintegral", AdException.Code.SERVER_ERROR);
        load(first, last);
        assertEquals(List.of("failed:2"), calls);
        assertEquals(1, first.loads);
        assertEquals(1, last.loads);
    }

    @Test
    public void dortanexTimeoutIsRetriedTwice() throws Exception {
        server.stop();
        TestAdapter next = new TestAdapter("2.0", "Yandex", -1);
        load(new DortanexAdapter(), next);
        assertEquals(List.of("failed:3"), calls);
        assertEquals(3, loadStarts);
        assertEquals(0, next.loads);
    }

    @Test
    public void loadedAdReplaysWithoutLoadingAgain() throws Exception {
        TestAdapter adapter = new TestAdapter("2.0", "Yandex", -1);
        load(adapter);
        // Asserted with no wait: an already loaded ad reports loaded again within this call
        // without asking the adapter.
        ad.loadAd(activity);
        assertEquals(List.of("loaded:main", "loaded:main"), calls);
        assertEquals(1, adapter.loads);
    }

    @Test
    public void ironSourceRequestIsRegisteredBeforeLoadedAndReportsViewAndClick() throws Exception {
        tags.put("requestID", "req-7");
        // Set directly instead of through load, so the empty list can be checked right after
        // loadAd.
        ServiceLocator.adapterRegistry = new AdapterRegistry(new TestAdapter("2.0", "IronSource", -1));
        ad.loadAd(activity);
        // Nothing is reported yet, because loaded waits for the registration post.
        assertTrue(calls.isEmpty());
        Await.until(() -> !calls.isEmpty(), calls);
        assertEquals(List.of("loaded:main"), calls);
        JSONObject registration = new JSONObject(server.received("/mediation/request").get(0).body);
        assertEquals("req-7", registration.getString("id"));
        assertEquals("IronSource", registration.getString("networkName"));

        ad.showAd(activity);
        // TestAdapter.showAd fires shown and clicked together, so both posts are expected after
        // one show.
        Await.until(() -> server.received("/mediation/view").size() == 1
                && server.received("/mediation/click").size() == 1, calls);
        // The click post carries only the request ID.
        assertEquals("{\"id\":\"req-7\"}", server.received("/mediation/click").get(0).body);
    }
}
