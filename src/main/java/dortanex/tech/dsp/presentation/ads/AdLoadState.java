/*
 * InterstitialAd completes or fails a load only while in LOADING.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Load state of an ad loader.
 */
public enum AdLoadState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING
}
