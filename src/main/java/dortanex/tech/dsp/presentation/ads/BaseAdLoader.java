package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.data.repositories.AdRepository;
import dortanex.tech.dsp.data.repositories.AdvertisingIdRepository;
import dortanex.tech.dsp.data.repositories.ConsentRepository;
import dortanex.tech.dsp.data.repositories.DeviceAddressRepository;
import dortanex.tech.dsp.data.repositories.UserAgentRepository;
import dortanex.tech.dsp.domain.usecases.AdvertisingIdUseCase;
import dortanex.tech.dsp.domain.usecases.BuildAdRequestUseCase;
import dortanex.tech.dsp.domain.usecases.ConsentUseCase;
import dortanex.tech.dsp.domain.usecases.DeviceAddressUseCase;
import dortanex.tech.dsp.domain.usecases.UserAgentUseCase;
import dortanex.tech.dsp.presentation.EventTracker;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.FullscreenAdListener;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.unfiled.AnalyticTracker;
import web.WebViewSettings;
import app.reporting.RequestFactory;

/**
 * Shared base for ad loaders. A load runs user agent, then IFA, then the ad request, and reports
 * results to the listener on the UI thread.
 */
public abstract class BaseAdLoader {

    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Click and view use separate trackers, so a click URL never overwrites a pending view URL.
     */
    private final EventTracker trackerClick = new EventTracker();
    private final EventTracker trackerView = new EventTracker();
    private final Activity activity;
    private AdLoadState state = AdLoadState.NOT_LOADED;
    private final OkHttpClient httpClient;
    private final AdConfig adConfig;
    private FullscreenAdListener listener;
    private View view;
    private String ifa;
    String userAgent;
    private boolean hasConsent;
    private Location location;
    private RequestInfo requestInfo;
    private final String deviceAddress;
    private AnalyticTracker analyticReporter;

    public BaseAdLoader(AdConfig adConfig, Activity activity) {
        this.adConfig = adConfig;
        this.activity = activity;
        this.httpClient = buildHttpClient();
        trackerClick.setHttpClient(httpClient);
        trackerView.setHttpClient(httpClient);
        // The device address is read once, at construction, and reused for every request from this
        // loader.
        deviceAddress = new DeviceAddressUseCase().execute(new DeviceAddressRepository());
    }

    // region PUBLIC METHODS

    /**
     * Show ad.
     *
     * @param activity the {@link Activity}.
     */
    abstract public void showAd(Activity activity);

    /**
     * Fetch ad content.
     *
     * @param activity the {@link Activity}.
     */
    abstract public void fetchAd(Activity activity);

    abstract public int getAdType();

    /**
     * Load ad content.
     *
     * @param activity the {@link Activity}.
     */
    public void loadAd(Activity activity) {
        // An already loaded ad is reported again instead of being fetched a second time.
        if (state == AdLoadState.LOADED) {
            onAdLoaded();
        } else if (canLoadAd()) {
            // State becomes LOADING before any async work, so canLoadAd rejects a second loadAd
            // until this one ends.
            setState(AdLoadState.LOADING);
            // Info from a previous response is cleared, so a failure before the new response
            // reports null request info.
            setRequestInfo(null);
            onTrackLoadStart();
            // This starts the chain user agent, then IFA; each step continues in its callback.
            fetchUserAgent(activity, new UserAgentCallback(this, activity));
        }
    }

    /**
     * LOADED is allowed here, but loadAd checks LOADED first, so a loaded ad is re-reported, not
     * reloaded.
     */
    public boolean canLoadAd() {
        switch (state) {
            case NOT_LOADED:
            case LOADED:
                return true;

            case LOADING:
            case SHOWING:
            default:
                return false;
        }
    }

    public boolean canShowAd() {
        return state == AdLoadState.LOADED;
    }

    /**
     * Check that the response has content of this loader's ad type and no error.
     *
     * @return <tt>true</tt> if the response can be shown, <tt>false</tt> otherwise.
     */
    public boolean isAdResponseValid(AdResponse response) {
        // A type mismatch means the unit is set up for a different ad type than this loader
        // handles.
        return response != null && response.getError() == null
                && response.getHtml() != null && getAdType() == response.getAdType();
    }

    /**
     * Get {@link #activity} mentioned in constructor.
     *
     * @return the {@link #activity}.
     */
    public Activity getActivity() {
        return activity;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public FullscreenAdListener getListener() {
        return listener;
    }

    public AdLoadState getState() {
        return state;
    }

    public View getView() {
        return view;
    }

    /**
     * The base version installs a client that suppresses page errors; interstitial loading uses
     * its own client instead.
     */
    public void installWebView(WebView webView) {
        WebViewSettings.configure(webView);
        webView.setWebViewClient(new NoErrorWebViewClient());
    }

    /**
     * Install listener to get all results. Set listener to <tt>null</tt> to remove.
     *
     * @param listener the {@link FullscreenAdListener} instance.
     */
    public void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    /**
     * Call when some ad returned to invoke listener's callback {@link FullscreenAdListener#onAdLoaded()}.
     *
     * @see #loadAd(Activity)
     */
    public void onAdLoaded() {
        // State is changed before posting, so the listener sees LOADED when its callback runs.
        setState(AdLoadState.LOADED);
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            // These callbacks can come from the HTTP thread, so listener calls are always posted
            // to the UI thread.
            activity.runOnUiThread(() -> listener.onAdLoaded());
        }
    }

    /**
     * Call when an error occurred to invoke listener's callback
     * {@link FullscreenAdListener#onAdLoadFailed(String, RequestInfo)}.
     *
     * @see #loadAd(Activity)
     * @see #showAd(Activity)
     * @see #fetchAd(Activity)
     */
    public void onAdLoadFailed(String message) {
        setState(AdLoadState.NOT_LOADED);
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            // requestInfo is read when the posted task runs, not when this method is called.
            activity.runOnUiThread(() -> listener.onAdLoadFailed(message, requestInfo));
        }
    }

    /**
     * Call on a user click to invoke listener's callback {@link FullscreenAdListener#onAdClicked()}.
     *
     * @see #showAd(Activity)
     */
    public void onAdClicked() {
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            activity.runOnUiThread(() -> listener.onAdClicked());
        }
    }

    /**
     * Call on a user close action to invoke listener's callback
     * {@link FullscreenAdListener#onAdClosed()}.
     *
     * @see #showAd(Activity)
     */
    public void onAdClosed() {
        // Closing returns to NOT_LOADED, so a new load is needed before the next show.
        setState(AdLoadState.NOT_LOADED);
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            activity.runOnUiThread(() -> listener.onAdClosed());
        }
    }

    /**
     * Call on a user view action to invoke listener's callback
     * {@link FullscreenAdListener#onAdShown()}.
     *
     * @see #showAd(Activity)
     */
    public void onAdShown() {
        // SHOWING blocks canLoadAd until the ad is closed or fails to show.
        setState(AdLoadState.SHOWING);
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            activity.runOnUiThread(() -> listener.onAdShown());
        }
    }

    /**
     * Call on ad show issue.
     *
     * @see #showAd(Activity)
     */
    public void onAdShowFailed(String message) {
        setState(AdLoadState.NOT_LOADED);
        final FullscreenAdListener listener = this.listener;
        if (listener != null) {
            activity.runOnUiThread(() -> listener.onAdShowFailed(message));
        }
    }

    /**
     * Invoke analyticReporter's callback {@link AnalyticTracker#onTrackLoadStart()}.
     */
    public void onTrackLoadStart() {
        final AnalyticTracker analyticReporter = this.analyticReporter;
        if (analyticReporter != null) {
            activity.runOnUiThread(() -> analyticReporter.onTrackLoadStart());
        }
    }

    /**
     * Invoke analyticReporter's callback {@link AnalyticTracker#onTrackAdLoaded()}.
     */
    public void onTrackAdLoaded() {
        final AnalyticTracker analyticReporter = this.analyticReporter;
        if (analyticReporter != null) {
            activity.runOnUiThread(() -> analyticReporter.onTrackAdLoaded());
        }
    }

    /**
     * Invoke analyticReporter's callback {@link AnalyticTracker#onTrackAdLoadFailed()}.
     */
    public void onTrackAdLoadFailed() {
        final AnalyticTracker analyticReporter = this.analyticReporter;
        if (analyticReporter != null) {
            activity.runOnUiThread(() -> analyticReporter.onTrackAdLoadFailed());
        }
    }

    /**
     * Set analytic reporter, which will track loads within {@link #loadAd(Activity)}.
     * Use <tt>null</tt> reporter to stop tracking.
     *
     * @param analyticReporter reporter to register. If <tt>null</tt> then reporter unbinds.
     */
    public void setAnalyticReporter(AnalyticTracker analyticReporter) {
        this.analyticReporter = analyticReporter;
    }

    /**
     * Store the request info built from the response, or clear it when the response is <tt>null</tt>.
     *
     * @param response the received {@link AdResponse} or <tt>null</tt>.
     */
    public void setRequestInfo(AdResponse response) {
        // Null clears the stored info; loadAd passes null at the start of each load.
        if (response == null) {
            requestInfo = null;
        } else {
            requestInfo = RequestInfo.fromAdResponse(response);
        }
    }

    public void setState(AdLoadState state) {
        this.state = state;
    }

    public void setUserConsent(boolean hasConsent) {
        this.hasConsent = hasConsent;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Track an event click with @param url.
     */
    public void trackClick(String url) {
        // The tracker keeps only the last URL set, so a send always uses the URL passed here.
        trackerClick.setUrl(url);
        trackerClick.send();
    }

    /**
     * Track an event view with @param url.
     */
    public void trackView(String url) {
        trackerView.setUrl(url);
        trackerView.send();
    }

    /**
     * @return full {@link AdRequest} object for making a call.
     * Shortcut for {@link #createAdRequest(Activity, String)}
     */
    public AdRequest createAdRequest(Activity activity) {
        return createAdRequest(activity, null);
    }

    /**
     * NOTE: User Agent, IFA should be initialized to send ads request.
     * You should use {@link #fetchUserAgent(Activity, LoadCallback)} and
     * {@link #fetchAdvertisingId(Activity, LoadCallback)} before this call.
     * Fill required + optional ad request params, if provided.
     *
     * @param extra optional extra value of the request, may be null.
     * @return full {@link AdRequest} object for making a call.
     */
    public AdRequest createAdRequest(Activity activity, String extra) {
        // Ad Request
        AdRequest request = new AdRequest();
        request.setPublisherId(adConfig.publisherID);
        request.setUnitId(adConfig.unitID);
        request.setPackageName(activity.getPackageName());
        request.setIfa(ifa);
        request.setUserAgent(userAgent);
        request.setAppName(getAppName(activity));
        request.setDeviceAddress(deviceAddress);
        // extra is passed through unchanged and may be null.
        request.setExtra(extra);

        // Platform
        AppInfo appInfo = new AppInfo();
        appInfo.setPlatform(adConfig.platform);
        appInfo.setSdkVersion("1.3.6");

        request.setAppInfo(appInfo);

        // Location
        if (location != null) {
            GeoLocation locationParam = new GeoLocation();
            locationParam.setCoordinates(location.getLatitude(),
                    location.getLongitude(), location.getAccuracy());
            request.setLocation(locationParam);
        }

        return request;
    }

    /**
     * Set the location added to ad requests.
     */
    private void setLocation(Location location) {
        this.location = location;
    }

    // endregion

    // region INIT

    /**
     * @return the layout resource id used by the loader.
     */
    abstract public int getLayoutId();

    /**
     * Each phase (connect, write, read) has its own 10 second limit, so one call can take longer
     * than 10 seconds in total.
     */
    private OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Fetch the user's advertising id if the user gave consent,
     * otherwise pass <tt>null</tt> to the callback.
     */
    final void fetchAdvertisingId(Activity activity, LoadCallback callback) {
        // The advertising id is read only when both the consent flag and the ConsentUseCase check
        // allow it.
        if (hasUserConsent(activity)) {
            new AdvertisingIdUseCase().execute(activity, new AdvertisingIdCallback(this, callback),
                    new AdvertisingIdRepository());
        } else {
            // Without consent the callback still runs, with null, so the load chain goes on.
            callback.onResult(null);
        }
    }

    /**
     * Convert the {@link AdRequest} to JSON and apply it to a POST {@link Request}
     * to the ad endpoint.
     *
     * @return ready built {@link Request} object.
     */
    public Request createRequest(Activity activity, AdRequest adRequest) {
        // Serialises the request to JSON, sent as a UTF-8 POST body.
        JSONObject jsonRequest = new BuildAdRequestUseCase().execute(adRequest,
                new AdRepository());
        final byte[] endpointBytes = Base64.decode("aHR0cHM6Ly9zZGthcGkuc3NwbmV0LnRlY2g=", Base64.DEFAULT);
        // The URL is the server setting, else the decoded base, followed by the path from the
        // get_ad_endpoint string resource.
        final String urlAddress = System.getProperty(RequestFactory.SERVER_URL_PROPERTY, new String(endpointBytes)) +
                activity.getResources().getString(R.string.get_ad_endpoint);
        RequestBody body = RequestBody.create(jsonRequest.toString(), MEDIA_TYPE);
        return new Request.Builder().url(urlAddress).post(body).build();
    }

    private void fetchUserAgent(Activity activity, LoadCallback callback) {
        // The user agent is fetched once per loader; later loads reuse the cached value.
        if (userAgent == null) {
            // The layout from getLayoutId is used; readUserAgent expects it to contain a WebView
            // with id webview.
            new UserAgentUseCase().execute(activity, getLayoutId(),
                    new UserAgentLoadCallback(this, callback), new UserAgentRepository());
        } else {
            callback.onResult(userAgent);
        }
    }

    void readUserAgent(View view) {
        WebView webView = view.findViewById(R.id.webview);
        this.userAgent = webView.getSettings().getUserAgentString();
    }

    /**
     * Fetch the user's {@code IFA}, or pass the already known one to the callback.
     */
    final void fetchDeviceIfa(Activity activity, LoadCallback callback) {
        // The IFA is looked up only while unknown; once set it is reused for every load. It is the
        // advertising id, read only with consent.
        if (ifa == null) {
            fetchAdvertisingId(activity, callback);
        } else {
            callback.onResult(ifa);
        }
    }

    final void setIfa(String ifa) {
        this.ifa = ifa;
    }

    private boolean hasUserConsent(Activity activity) {
        // The stored flag is checked first, so ConsentUseCase runs only when consent was given
        // through setUserConsent.
        return hasConsent && new ConsentUseCase().execute(activity, new ConsentRepository());
    }

    private String getAppName(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        // labelRes is 0 when the label is not a string resource; then the literal label is used.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : activity.getString(stringId);
    }

    // endregion
}
