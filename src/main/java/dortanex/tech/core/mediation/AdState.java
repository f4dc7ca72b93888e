/*
 * States of a MediationAd; resetState always returns the ad to NOT_LOADED.
 */
package dortanex.tech.core.mediation;

public enum AdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING
}
