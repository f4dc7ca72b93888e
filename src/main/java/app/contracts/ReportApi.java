/*
 * Contract for building report bodies and OkHttp requests. EventTracker builds everything it sends
 * through it and sends nothing when buildEventPayload returns null.
 */
package app.contracts;

import okhttp3.Request;

import org.json.JSONObject;

import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.unfiled.MediationInfo;

/**
 * Builds the reporting payloads and the requests that carry them.
 */
public interface ReportApi {

  JSONObject buildEventPayload(EventRequest eventRequest, String publisherId, String bundleId, String cabinetName);

  Request buildEventRequest(JSONObject body);

  JSONObject buildMediationPayload(String id, String unitId, MediationInfo info);

  JSONObject buildIdPayload(String id);

  Request buildPostRequest(String endpoint, JSONObject body);

}
