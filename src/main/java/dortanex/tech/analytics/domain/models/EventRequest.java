/*
 * Immutable fields of one event, passed to ReportApi.buildEventPayload. MediationAd.trackEvent
 * puts the ad unit id in placementName, the placement in adFormat, and the ad's running event
 * count in step; the count starts again at 1 after each reset.
 */
package dortanex.tech.analytics.domain.models;

/**
 * One step of a mediation load, as reported to the event server.
 */
public class EventRequest {

    public final String eventName;
    public final String networkName;
    public final String placementName;
    public final String requestID;
    public final String adFormat;
    public final int step;

    public EventRequest(String eventName, String networkName, String placementName, String requestID, String adFormat, int step) {
        this.eventName = eventName;
        this.networkName = networkName;
        this.placementName = placementName;
        this.requestID = requestID;
        this.adFormat = adFormat;
        this.step = step;
    }
}
