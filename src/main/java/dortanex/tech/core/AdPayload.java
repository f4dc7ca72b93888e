/*
 * Carries only the placement id, so listeners can tell placements apart.
 */
package dortanex.tech.core;

/**
 * Identifies the ad that a listener call is about.
 */
public class AdPayload {
    public final String placementID;

    public AdPayload(String placementID) {
        this.placementID = placementID;
    }
}
