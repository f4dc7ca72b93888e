/*
 * Reads the ad server's JSON answer once into final fields, so each getter returns what the answer
 * held at construction.
 */
package dortanex.tech.dsp.presentation.ads;

import org.json.JSONObject;

/**
 * Ad server answer: the ad's page and tracking URLs, or an error.
 */
public class AdResponse {
    public static final int TYPE_INTERSTITIAL = 1;
    public static final int TYPE_REWARDED = 3;

    private final String requestId;
    private final int adType;
    private final String html;
    private final int adCount;
    private final String viewUrl;
    private final String clickUrl;
    private final AdError error;

    public AdResponse(JSONObject json) {
        // Missing strings become null and missing or non-numeric ints become 0, so an answer
        // without "adType" matches neither TYPE_INTERSTITIAL nor TYPE_REWARDED.
        requestId = json.optString("requestID", null);
        adType = json.optInt("adType");
        html = json.optString("html", null);
        adCount = json.optInt("adCount");
        viewUrl = json.optString("viewUrl", null);
        clickUrl = json.optString("clickUrl", null);
        JSONObject errorJson = json.optJSONObject("error");
        // An AdError exists only when "error" is a JSON object; any other value under that key is
        // ignored.
        error = errorJson == null ? null : new AdError(errorJson.optString("message"));
    }

    public String getRequestId() {
        return requestId;
    }

    public int getAdType() {
        return adType;
    }

    public String getHtml() {
        return html;
    }

    /**
     * Number of extra ads announced beside this one.
     */
    public int getAdCount() {
        return adCount;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public AdError getError() {
        return error;
    }
}
