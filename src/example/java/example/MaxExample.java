/*
 * Drives MadexMediationAdapter end to end under Robolectric, the way AppLovin MAX would. It
 * initializes the adapter, loads and shows an interstitial, then does the same for a rewarded ad,
 * closing each one. MaxHost supplies the MAX listener objects, and they record each callback name
 * in max.calls. Every step waits on that list with Await.until before going on, so the adapter
 * calls happen in a fixed order. StubServer records every request the SDK sends, and the run ends
 * by printing both logs.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.reporting.RequestFactory;
import dortanex.tech.madex.networks.applovin.MadexMediationAdapter;
import stubs.StubServer;
import testsupport.Await;
import testsupport.MaxHost;
import testsupport.ShownAd;

/**
 * Does MAX's part, which only MAX's own servers can start for real: creates the adapter, initializes
 * it, loads and shows an interstitial and a rewarded ad against the stand-in server, closes them,
 * and prints each MAX callback and what the server received. Run: mvn test -Dtest=MaxExample
 */
@RunWith(RobolectricTestRunner.class)
public class MaxExample {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        // Points the property named by RequestFactory.SERVER_URL_PROPERTY at StubServer before the
        // adapter exists, so requests built from that property go to the local server.
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, server.url());
        // setup() takes the activity through its creation lifecycle, so the adapter receives a
        // live Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxHost max = new MaxHost();
        MadexMediationAdapter adapter = new MadexMediationAdapter(AppLovinSdk.getInstance(activity));

        Bundle serverParameters = new Bundle();
        serverParameters.putString("app_id", "pub-example");
        Bundle custom = new Bundle();
        custom.putString("coreInterstitialUnitId", "interstitial-triple");
        custom.putString("coreRewardedUnitId", "rewarded-main");
        // The completion listener comes from MaxHost like the others, so the initialization result
        // ends up in max.calls.
        adapter.initialize(MaxHost.parameters(MaxAdapterInitializationParameters.class, null, serverParameters, custom, true),
                activity, max.listener(MaxAdapter.OnCompletionListener.class));
        // Waits for the first recorded callback of any kind. A failed initialization also ends
        // this wait, and the loads below would then run anyway.
        Await.until(() -> !max.calls.isEmpty(), max.calls);

        MaxAdapterResponseParameters interstitial = MaxHost.parameters(MaxAdapterResponseParameters.class,
                "example-interstitial", new Bundle(), new Bundle(), true);
        // One listener object serves both the load and the show of this ad.
        MaxInterstitialAdapterListener interstitialListener = max.listener(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(interstitial, activity, interstitialListener);
        Await.until(() -> max.calls.contains("onInterstitialAdLoaded"), max.calls);
        // Show is called only after onInterstitialAdLoaded has been recorded.
        adapter.showInterstitialAd(interstitial, activity, interstitialListener);
        // All three ShownAd.close calls are made before onInterstitialAdHidden is awaited; the
        // rewarded ad below gets a single close.
        for (int ad = 0; ad < 3; ad++) {
            ShownAd.close(activity);
        }
        Await.until(() -> max.calls.contains("onInterstitialAdHidden"), max.calls);

        MaxAdapterResponseParameters rewarded = MaxHost.parameters(MaxAdapterResponseParameters.class,
                "example-rewarded", new Bundle(), new Bundle(), true);
        MaxRewardedAdapterListener rewardedListener = max.listener(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(rewarded, activity, rewardedListener);
        Await.until(() -> max.calls.contains("onRewardedAdLoaded"), max.calls);
        adapter.showRewardedAd(rewarded, activity, rewardedListener);
        ShownAd.close(activity);
        Await.until(() -> max.calls.contains("onRewardedAdHidden"), max.calls);
        // The waits above track only MAX callbacks; this pause gives requests still in flight time
        // to reach StubServer before its log is printed.
        Thread.sleep(500);

        System.out.println("MAX callbacks:");
        max.calls.forEach(call -> System.out.println("  " + call));
        System.out.println("Stand-in server received:");
        server.received.forEach(request -> System.out.println("  " + request.method + " " + request.path + " " + request.body));
        server.stop();
    }
}
