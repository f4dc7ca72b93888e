/*
 * Builds the initialisation parameters for one adapter from its owning MediationAd. Metadata,
 * consent and debug mode are read through MediationAd's static accessors on each call, so they
 * follow the ad's current state. Server parameters are built anew on every call by matching the
 * adapter's formatted class name and copying the matching keys from the ad's merged parameters.
 */
package dortanex.tech.core.mediation;

import java.util.HashMap;

import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.MediationAdapter;
import dortanex.tech.unfiled.utils.SdkUtils;

/**
 * Initialisation parameters for one adapter, read from the live state of the owning MediationAd.
 */
public final class MediationInitParameters implements AdapterInitializationParameters {
    final MediationAd ad;
    final MediationAdapter adapter;

    public MediationInitParameters(MediationAd ad, MediationAdapter adapter) {
        this.ad = ad;
        this.adapter = adapter;
    }

    @Override
    public HashMap<String, String> getMetaData() {
        return MediationAd.getMetaData(this.ad);
    }

    @Override
    public HashMap<String, Object> getServerParameters() {
        HashMap<String, Object> allParameters = this.ad.getAllParameters();
        // A fresh map on each call, so callers that change the result do not touch the ad's merged
        // parameters.
        HashMap<String, Object> serverParameters = new HashMap<>();
        String formattedClassName = SdkUtils.getFormattedClassName(this.adapter.getClass());
        if (formattedClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            // If the key is absent, "app_id" is still added, with a null value.
            serverParameters.put("app_id", allParameters.get("publisherID"));
        } else if (formattedClassName.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            serverParameters.put("app_id", allParameters.get("ironSourceAppID"));
        } else if (formattedClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            serverParameters.put("app_id", allParameters.get("mintegralAppID"));
            serverParameters.put("api_key", allParameters.get("mintegralApiKey"));
        }
        // An adapter whose name matches none of the three branches gets an empty map.
        return serverParameters;
    }

    @Override
    public boolean hasUserConsent() {
        return MediationAd.isUserConsent(this.ad);
    }

    @Override
    public boolean isDebugMode() {
        return MediationAd.isDebugMode(this.ad);
    }
}
