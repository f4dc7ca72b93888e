/*
 * Callbacks a full-screen DSP loader uses to report load, show, click and close outcomes to the
 * app.
 */
package dortanex.tech.dsp.unfiled;

/**
 * Results of a full screen ad loader, called on the UI thread.
 */
public interface FullscreenAdListener {

    void onAdLoaded();

    /**
     * The request info lets a failure be matched to its server request; its requestID may be null.
     */
    void onAdLoadFailed(String message, RequestInfo requestInfo);

    void onAdShown();

    void onAdShowFailed(String message);

    void onAdClicked();

    void onAdClosed();
}
