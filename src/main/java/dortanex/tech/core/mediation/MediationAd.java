/*
 * Runs one placement's load across the adapters of ServiceLocator.adapterRegistry, one at a time.
 * loadAd resets progress and calls startLoad, which checks the config and the adapter version,
 * then either initializes the adapter at networkIndex or loads with it. The adapter answers
 * through the AdapterListener methods. A failure moves to the next network, retries the same one,
 * or ends the load through handleFailure; a success goes through registerLoad to markLoaded.
 * Events go to ServiceLocator.eventTracker, so both ServiceLocator fields must be set before any
 * load, as DortanexCore.loadAd does.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Objects;

import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.core.AdPayload;
import dortanex.tech.core.services.ServiceLocator;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.AdapterListener;
import dortanex.tech.unfiled.AnalyticTracker;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.utils.SdkUtils;

/**
 * Runs one ad load across the adapters in ServiceLocator.adapterRegistry in order, with
 * networkIndex as the position. The state moves through NOT_LOADED, LOADING, LOADED and SHOWING.
 */
public abstract class MediationAd implements AdapterListener, AnalyticTracker {

    /**
     * Saved by loadAd; retries and moves to the next network load with it.
     */
    private Activity activity;
    private AdState state = AdState.NOT_LOADED;
    private final String placement;
    private HashMap<String, String> tags;
    private HashMap<String, String> metaData;
    /**
     * Starts empty. DORTANEX load failures replace it with their external info, and requestID is
     * read from it through getAllParameters.
     */
    private HashMap<String, Object> serverParameters;
    private MediationConfig.Settings adapterConfig;
    /**
     * Position in the registry's adapter list; getAdapter, isLastNetwork and every event depend on
     * it.
     */
    private int networkIndex;
    /**
     * Counts timeout retries of the DORTANEX adapter. resetState sets it back to 0; moving to the
     * next network does not.
     */
    private int retryCount;
    /**
     * Step number sent with each event; it keeps counting across all networks of one load.
     */
    private int eventCount;
    private boolean userConsent, debugMode;
    /**
     * Kept from onAdLoaded so that loadAd on a LOADED ad can replay it.
     */
    private MediationInfo mediationInfo;

    public MediationAd(String placement) {
        this.tags = new HashMap<>();
        this.metaData = new HashMap<>();
        this.serverParameters = new HashMap<>();
        this.userConsent = false;
        this.debugMode = false;
        this.networkIndex = 0;
        this.retryCount = 0;
        this.eventCount = 0;
        this.placement = placement;
    }

    /**
     * These static accessors let the parameter helpers read private fields. getMetaData returns
     * the live map.
     */
    public static Activity getActivity(MediationAd ad) {
        return ad.activity;
    }

    /**
     * Clears only per-load progress. Activity, tags, metaData, config, consent and debug flag
     * carry over to the next load.
     */
    private void resetState() {
        setRetryCount(0);
        setNetworkIndex(0);
        setEventCount(0);
        setServerParameters(null);
        setMediationInfo(null);
        setState(AdState.NOT_LOADED);
    }

    public static boolean isUserConsent(MediationAd ad) {
        return ad.userConsent;
    }

    public static HashMap<String, String> getMetaData(MediationAd ad) {
        return ad.metaData;
    }

    public static boolean isDebugMode(MediationAd ad) {
        return ad.debugMode;
    }

    /**
     * Close and show failure both reset, so a shown or failed ad needs a fresh loadAd.
     */
    @Override
    public void onAdClosed() {
        resetState();
    }

    /**
     * If this is the last network, the load ends here, so a DORTANEX failure in the last position
     * is never retried. A timeout from DORTANEX elsewhere retries the same network; any other
     * failure advances networkIndex.
     */
    @Override
    public void onAdLoadFailed(AdException adException) {
        if (isDortanexAdapter()) {
            // The DORTANEX adapter reports its own failure through onTrackAdLoadFailed. Its external
            // info replaces the server parameters, requestID included, for later attempts.
            setServerParameters(adException.getExternalInfo());
        } else {
            // Tracked before networkIndex moves, so the event names the network that failed.
            trackEvent("ad_load_failed");
        }
        // Example with three adapters: failures at indexes 0 and 1 move on, and a failure at index
        // 2 resets the ad and calls handleFailure.
        if (isLastNetwork()) {
            resetState();
            handleFailure(adException);
        } else if (adException.getCode() == AdException.Code.TIMEOUT_ERROR && isDortanexAdapter()) {
            // The DORTANEX adapter is retried up to two times before giving up
            // Retries are allowed at counts 0 and 1, giving at most three attempts in all.
            if (this.retryCount < 2) {
                setRetryCount(this.retryCount + 1);
                startLoad(this.activity);
                return;
            }
            // Once the retries are used up, the whole load ends here, even though later networks
            // remain.
            resetState();
            handleFailure(adException);
        } else {
            setNetworkIndex(this.networkIndex + 1);
            startLoad(this.activity);
        }
    }

    @Override
    public void onAdLoaded(MediationInfo info) {
        // registerLoad decides when the ad counts as loaded; until markLoaded runs, the state
        // stays LOADING.
        setMediationInfo(info);
        registerLoad(info);
    }

    @Override
    public void onAdShowFailed(AdException adException) {
        trackEvent("ad_show_failed");
        resetState();
    }

    @Override
    public void onAdShown(MediationInfo info) {
        trackEvent("ad_shown");
        setState(AdState.SHOWING);
        // reportView sends a view only for networks whose name passes its check.
        reportView(info);
    }

    @Override
    public void onClicked(MediationInfo info) {
        trackEvent("ad_clicked");
        reportClick(info);
    }

    /**
     * DORTANEX load events come through these callbacks. Other adapters get the same events from
     * startLoad, markLoaded and onAdLoadFailed, so each event is sent once per attempt.
     */
    @Override
    public void onTrackAdLoadFailed() {
        if (isDortanexAdapter()) {
            trackEvent("ad_load_failed");
        }
    }

    @Override
    public void onTrackAdLoaded() {
        if (isDortanexAdapter()) {
            trackEvent("ad_loaded");
        }
    }

    @Override
    public void onTrackLoadStart() {
        if (isDortanexAdapter()) {
            trackEvent("ad_start_load");
        }
    }

    private void setState(AdState state) {
        this.state = state;
    }

    private void setMediationInfo(MediationInfo info) {
        this.mediationInfo = info;
    }

    private void setNetworkIndex(int index) {
        this.networkIndex = index;
    }

    public void setMetaData(HashMap<String, String> metaData) {
        this.metaData = metaData;
    }

    /**
     * Null empties the current map in place rather than replacing it, so a map passed in earlier
     * is emptied as well.
     */
    public void setServerParameters(HashMap<String, Object> serverParameters) {
        if (serverParameters == null) {
            this.serverParameters.clear();
        } else {
            this.serverParameters = serverParameters;
        }
    }

    private void setEventCount(int count) {
        this.eventCount = count;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public void setAdapterConfig(MediationConfig.Settings config) {
        this.adapterConfig = config;
    }

    public void setDebugMode(boolean enabled) {
        this.debugMode = enabled;
    }

    public void setUserConsent(boolean consent) {
        this.userConsent = consent;
    }

    public MediationAdapter getAdapter() {
        // Reads the registry at the current index, so changing networkIndex changes which adapter
        // every later call talks to.
        return ServiceLocator.adapterRegistry.getAdapter(this.networkIndex);
    }

    /**
     * Builds a new map on each call. Tags go in last and win on a shared key: server requestID "a"
     * with tag requestID "b" gives "b".
     */
    public HashMap<String, Object> getAllParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.putAll(this.serverParameters);
        parameters.putAll(this.tags);
        return parameters;
    }

    public abstract String getAdUnitId();

    public abstract void handleFailure(AdException adException);

    public boolean hasUserConsent() {
        return this.userConsent;
    }

    /**
     * True only when networkIndex is the final registry position, e.g. index 2 of three adapters.
     */
    public boolean isLastNetwork() {
        return ServiceLocator.adapterRegistry.getAdapters().size() - 1 == this.networkIndex;
    }

    public boolean isDortanexAdapter() {
        // True when SdkUtils' formatted name for the current adapter's class equals the full
        // DortanexAdapter name; every DORTANEX-specific branch in this class rests on this.
        return Objects.equals(SdkUtils.getFormattedClassName(getAdapter().getClass()), "dortanex.tech.adapters.dortanex.DortanexAdapter");
    }

    public boolean isLoading() {
        return this.state == AdState.LOADING;
    }

    /**
     * An ad that is already loaded is not fetched again; onAdLoaded replays the cached info and so
     * runs registerLoad again. Any other state, LOADING included, restarts from the first network.
     */
    public void loadAd(Activity activity) {
        if (this.state == AdState.LOADED) {
            onAdLoaded(this.mediationInfo);
            return;
        }
        // Resetting first means an ad stopped mid-load or already shown starts again at network 0
        // with no retries counted.
        resetState();
        this.activity = activity;
        // LOADING is set before startLoad, so canLoad refuses another load while this one runs.
        setState(AdState.LOADING);
        startLoad(activity);
    }

    public abstract void loadWithAdapter(Activity activity, MediationAdapter adapter);

    public void logMessage(String message) {
        if (this.debugMode) {
            // The CABINET custom param serves as the log tag.
            Log.i(this.tags.get("CABINET"), message);
        }
    }

    public AdPayload createPayload() {
        return new AdPayload(this.placement);
    }

    /**
     * Networks whose name contains "IronSource" are not marked loaded here. Instead their request
     * is first registered with the event tracker under requestID.
     */
    public void registerLoad(MediationInfo info) {
        if (info.networkName.contains("IronSource")) {
            String requestId = (String) getAllParameters().get("requestID");
            ServiceLocator.eventTracker.registerRequest(info, requestId, this.placement,
                    new RequestRegistrationListener(this));
        } else {
            markLoaded();
        }
    }

    public void reportClick(MediationInfo info) {
        // Only name-matched networks report clicks here. requestID comes from getAllParameters,
        // where a tag of that name wins.
        if (info.networkName.contains("IronSource")) {
            String requestId = (String) getAllParameters().get("requestID");
            ServiceLocator.eventTracker.trackClick(requestId);
        }
    }

    public void reportView(MediationInfo info) {
        if (info.networkName.contains("IronSource")) {
            String requestId = (String) getAllParameters().get("requestID");
            ServiceLocator.eventTracker.trackView(requestId);
        }
    }

    public void reset() {
        // Public entry to resetState, used by DortanexCore.destroyAd.
        resetState();
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * LOADED counts as loadable because loadAd then replays the cached result. The flag only
     * controls logging.
     */
    public boolean canLoad(boolean log) {
        switch (this.state) {
            case NOT_LOADED:
            case LOADED:
                return true;
            case LOADING:
                if (log) {
                    logMessage("Ad is already loading.");
                }
                return false;
            case SHOWING:
                if (log) {
                    logMessage("Ad is already showing.");
                }
                return false;
            default:
                return false;
        }
    }

    public boolean canShow(boolean log) {
        switch (this.state) {
            case LOADED:
                return true;
            case SHOWING:
                if (log) {
                    logMessage("Ad is already showing.");
                }
                return false;
            // Covers both NOT_LOADED and LOADING.
            default:
                if (log) {
                    logMessage("Ad is not loaded yet.");
                }
                return false;
        }
    }

    /**
     * Each failure below goes through onAdLoadFailed, which may call startLoad again for the next
     * network. A run of failures therefore recurses once per adapter.
     */
    private void startLoad(Activity activity) {
        if (!isDortanexAdapter()) {
            // The start event is sent before the config check, so even an attempt that fails at
            // once counts as started.
            trackEvent("ad_start_load");
        }
        String formattedClassName = SdkUtils.getFormattedClassName(getAdapter().getClass());
        if (this.adapterConfig == null) {
            // With no config every network fails this way in turn, so the load ends at the last
            // network with this INTERNAL_ERROR naming MediationConfigProvider and that adapter.
            onAdLoadFailed(new AdException(AdException.Code.INTERNAL_ERROR, SdkUtils.getFormattedClassName(MediationConfigProvider.class) + " | " + formattedClassName));
            return;
        }
        String latestVersion;
        String minVersion;
        String currentVersion;
        if (isDortanexAdapter()) {
            latestVersion = this.adapterConfig.latestVersion;
            minVersion = this.adapterConfig.minVersion;
            // The DORTANEX adapter is checked against this fixed version and the top-level config
            // versions. Other adapters use the versions stored for their class name.
            currentVersion = "1.3.6";
        } else {
            // Versions are looked up by the adapter's formatted class name.
            MediationConfig.AdapterVersions versions = this.adapterConfig.getAdapterVersions(formattedClassName);
            latestVersion = versions.latestVersion;
            minVersion = versions.minVersion;
            currentVersion = getAdapter().getAdapterVersion();
        }
        // Falling below minVersion fails the attempt as deprecated and moves on. A newer
        // latestVersion only logs a message.
        if (SdkUtils.isDeprecatedVersion(minVersion, currentVersion)) {
            logMessage("You use " + formattedClassName + " " + currentVersion + " which is deprecated. Please upgrade to " + formattedClassName + " " + latestVersion);
            onAdLoadFailed(new AdException(AdException.Code.DEPRECATED_ERROR));
            return;
        }
        if (SdkUtils.isNewVersionAvailable(latestVersion, currentVersion)) {
            logMessage("You use " + formattedClassName + " " + currentVersion + ". Please upgrade to " + formattedClassName + " " + latestVersion);
        }
        // After initialization, AdapterInitListener calls loadWithAdapter directly, so the start
        // event and version checks are not repeated.
        if (getAdapter().isInitialized()) {
            loadWithAdapter(activity, getAdapter());
        } else {
            ServiceLocator.adapterRegistry.initializeAdapter(activity, createInitParams(getAdapter()), this.networkIndex, new AdapterInitListener(this, activity));
        }
    }

    /**
     * eventCount is raised before the event is built, so the first event after a reset carries 1.
     * With no adapter at networkIndex, nothing is sent and the count stays the same.
     */
    public void trackEvent(String eventName) {
        MediationAdapter adapter = getAdapter();
        if (adapter != null) {
            // The ad unit id comes from the subclass for the current adapter, and requestID from
            // the merged parameters.
            String adUnitId = getAdUnitId();
            String requestId = (String) getAllParameters().get("requestID");
            String shortName = adapter.getShortName();
            setEventCount(this.eventCount + 1);
            ServiceLocator.eventTracker.createEvent(new EventRequest(eventName, shortName, adUnitId, requestId, this.placement, this.eventCount));
        }
    }

    public AdapterInitializationParameters createInitParams(MediationAdapter adapter) {
        return new MediationInitParameters(this, adapter);
    }

    public void markLoaded() {
        if (!isDortanexAdapter()) {
            // The loaded event is sent before the state changes; DORTANEX sends its loaded event
            // through onTrackAdLoaded instead.
            trackEvent("ad_loaded");
        }
        setState(AdState.LOADED);
    }

    /**
     * SHOWING is set before the adapter call, so canShow rejects a second showAd while the ad is
     * on screen.
     */
    public void showAd(Activity activity) {
        if (canShow(true)) {
            setState(AdState.SHOWING);
            showWithAdapter(activity, getAdapter());
        }
    }

    public abstract void showWithAdapter(Activity activity, MediationAdapter adapter);
}
