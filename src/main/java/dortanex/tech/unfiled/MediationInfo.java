/*
 * Bundles a unit id, a placement id, a network name, a price as a nullable Double with its
 * currency, and a map of extra data into one value whose public fields are final and set once by a
 * constructor.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

public class MediationInfo {

    public final String unitID;
    public final Double price;
    public final String currency;
    public final String placementID;
    public final String networkName;
    public final HashMap<String, Object> externalData;

    public MediationInfo(String unitID, Double price, String currency, String placementID, String networkName) {
        this.unitID = unitID;
        this.price = price;
        this.currency = currency;
        this.placementID = placementID;
        this.networkName = networkName;

        // Without a map argument a new empty one is created, so externalData is not null on this
        // path; the map itself stays mutable.
        externalData = new HashMap<>();
    }

    public MediationInfo(String unitID, Double price, String currency, String placementID, String networkName, HashMap<String, Object> externalData) {
        this.unitID = unitID;
        this.price = price;
        this.currency = currency;
        this.placementID = placementID;
        this.networkName = networkName;
        this.externalData = externalData;
    }
}
