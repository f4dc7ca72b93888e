/*
 * Value holder for the server request ID of one ad load, built directly or from a parsed
 * AdResponse.
 */
package dortanex.tech.dsp.unfiled;

import dortanex.tech.dsp.presentation.ads.AdResponse;

/**
 * What identifies one ad request at the ad server.
 */
public class RequestInfo {
    public final String requestID;

    public RequestInfo(String requestID) {
        this.requestID = requestID;
    }

    /**
     * Keeps only the response's request ID; nothing else from the response is retained.
     */
    public static RequestInfo fromAdResponse(AdResponse response) {
        return new RequestInfo(response.getRequestId());
    }
}
