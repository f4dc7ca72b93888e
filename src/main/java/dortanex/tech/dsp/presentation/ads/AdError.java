/*
 * Holds the message from the answer's "error" object; an AdResponse without that object has no
 * AdError.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Error that the ad server reports in place of an ad.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
