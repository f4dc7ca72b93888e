/*
 * Immutable request target passed to the DSP ad loaders, with a platform value that is the same
 * for every instance.
 */
package dortanex.tech.dsp.unfiled;

/**
 * What an ad loader requests: the publisher and the ad unit.
 */
public class AdConfig {
    public final String publisherID;
    public final String unitID;
    /**
     * Identical for every config; ad requests carry it as the app platform.
     */
    public final String platform = "android";

    public AdConfig(String publisherID, String unitID) {
        this.publisherID = publisherID;
        this.unitID = unitID;
    }
}
