/*
 * Callback contract for three moments of an ad load: start, success and failure.
 */
package dortanex.tech.unfiled;

public interface AnalyticTracker {

    void onTrackLoadStart();

    void onTrackAdLoaded();

    void onTrackAdLoadFailed();

}
