/*
 * Coordinates are set only together; a GeoLocation never given them sends zeros for all three.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Location part of an {@link AdRequest}.
 */
public class GeoLocation {
    double latitude;
    double longitude;
    float accuracy;

    public void setCoordinates(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
