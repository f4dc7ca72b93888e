package dortanex.tech.core.mediation;

import java.util.HashMap;

import dortanex.tech.unfiled.AdapterParameters;

/**
 * Per-adapter parameters for an InterstitialMediationAd. Each getter picks a key from the merged
 * parameters based on a substring of the adapter class name.
 */
public final class InterstitialAdapterParameters implements AdapterParameters {
    final InterstitialMediationAd base;
    final String adapterClassName;

    public InterstitialAdapterParameters(InterstitialMediationAd ad, String str) {
        this.base = ad;
        this.adapterClassName = str;
    }

    @Override
    public String getAdUnitId() {
        if (this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return (String) this.base.getAllParameters().get("coreInterstitialUnitId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            return (String) this.base.getAllParameters().get("yandexInterstitialUnitID");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.base.getAllParameters().get("mintegralInterstitialUnitId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.applovin.ApplovinAdapter")) {
            return (String) this.base.getAllParameters().get("applovinInterstitialUnitID");
        }
        // Adapters not listed above, IronSource included, get no unit id.
        return null;
    }

    @Override
    public HashMap<String, Object> getServerParameters() {
        if (this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return this.base.getAllParameters();
        }
        // Only the DORTANEX adapter sees the full merged map; every other adapter gets a new empty
        // one.
        return new HashMap<>();
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        // Only Mintegral and IronSource have a placement id; all others get null.
        if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.base.getAllParameters().get("mintegralInterstitialPlacementId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            return (String) this.base.getAllParameters().get("ironSourceInterstitialPlacementID");
        }
        return null;
    }

    @Override
    public boolean hasUserConsent() {
        return this.base.hasUserConsent();
    }
}
