/*
 * Per-load inputs for an adapter's load methods: the mediation unit, the network's own placement,
 * server parameters and consent.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

/**
 * What an adapter needs for one load.
 */
public interface AdapterParameters {

    String getAdUnitId();

    HashMap<String, Object> getServerParameters();

    String getThirdPartyAdPlacementId();

    boolean hasUserConsent();
}
