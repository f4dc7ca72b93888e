package dortanex.tech.core.mediation;

import java.util.HashMap;

import dortanex.tech.unfiled.AdapterParameters;

/**
 * Per-adapter parameters for a rewarded or interstitial mediation ad, whose format word
 * ("Rewarded" or "Interstitial") is part of each key. Each getter picks a key from the merged
 * parameters based on a substring of the adapter class name.
 */
public final class MediationAdapterParameters implements AdapterParameters {
    final MediationAd ad;
    final String adapterClassName;
    final String format;

    public MediationAdapterParameters(MediationAd ad, String adapterClassName, String format) {
        this.ad = ad;
        this.adapterClassName = adapterClassName;
        this.format = format;
    }

    @Override
    public String getAdUnitId() {
        if (this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return (String) this.ad.getAllParameters().get("core" + format + "UnitId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.yandex.YandexAdapter")) {
            return (String) this.ad.getAllParameters().get("yandex" + format + "UnitID");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.ad.getAllParameters().get("mintegral" + format + "UnitId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.applovin.ApplovinAdapter")) {
            return (String) this.ad.getAllParameters().get("applovin" + format + "UnitID");
        }
        // Adapters not listed above, IronSource included, get no unit id.
        return null;
    }

    @Override
    public HashMap<String, Object> getServerParameters() {
        if (this.adapterClassName.contains("dortanex.tech.adapters.dortanex.DortanexAdapter")) {
            return this.ad.getAllParameters();
        }
        // Only the DORTANEX adapter sees the full merged map; every other adapter gets a new empty
        // one.
        return new HashMap<>();
    }

    @Override
    public String getThirdPartyAdPlacementId() {
        // Only Mintegral and IronSource have a placement id; all others get null.
        if (this.adapterClassName.contains("dortanex.tech.adapters.mintegral.MintegralAdapter")) {
            return (String) this.ad.getAllParameters().get("mintegral" + format + "PlacementId");
        }
        if (this.adapterClassName.contains("dortanex.tech.adapters.ironsource.IronSourceAdapter")) {
            return (String) this.ad.getAllParameters().get("ironSource" + format + "PlacementID");
        }
        return null;
    }

    @Override
    public boolean hasUserConsent() {
        return this.ad.hasUserConsent();
    }
}
