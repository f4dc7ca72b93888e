/*
 * Builds the JSON bodies and OkHttp POST requests that report ad events and mediation results.
 * buildEventPayload makes an event body from an EventRequest, publisher, bundle and cabinet names
 * and a local timestamp with UTC offset, and buildEventRequest posts it to the events host with a
 * Basic Authorization header. Mediation and id bodies go through buildPostRequest to the API host
 * plus a caller-given endpoint. The payload builders return null when a JSON step fails, and the
 * request builders call toString on the body, so callers must check for null before building a
 * request.
 */
package app.reporting;

import android.util.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.contracts.ReportApi;
import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.unfiled.MediationInfo;

public final class RequestFactory implements ReportApi {

  /**
   * Keys of the mediation payload built by buildMediationPayload.
   */
  private static final String KEY_NETWORK_NAME = "networkName";
  private static final String KEY_PRICE = "price";
  private static final String KEY_CURRENCY = "cur";
  private static final String KEY_UNIT_ID = "unitID";
  private static final String KEY_ADD_UNIT_ID = "addUnitID";

  /**
   * KEY_ID belongs to the id and mediation payloads; the keys after it belong to the event
   * payload.
   */
  private static final String KEY_ID = "id";
  private static final String KEY_PUBLISHER_ID = "publisherID";
  private static final String KEY_BUNDLE_ID = "bundleID";
  private static final String KEY_REQUEST_ID = "requestID";
  private static final String KEY_BLOCK_ID = "blockYabbiID";
  private static final String KEY_AD_FORMAT = "adFormat";
  private static final String KEY_NET_NAME = "netName";
  private static final String KEY_CABINET_NAME = "cabinetName";
  private static final String KEY_DATE_TIME = "dateTime";
  private static final String KEY_EVENT = "event";

  /** JVM system property that points every server address at another host, such as a local one. */
  public static final String SERVER_URL_PROPERTY = "dortanex.server.url";

  /**
   * Bodies are sent as plain text, and the server receives the JSON string as is.
   */
  private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");

  /**
   * When the system property is set, its value replaces the decoded default base. The endpoint is
   * appended with no separator added.
   */
  private String buildUrl(final String endpoint) {
    final String baseUrlEncoded = "aHR0cHM6Ly9zZGthcGkuc3NwbmV0LnRlY2g=";
    final String baseUrl = System.getProperty(SERVER_URL_PROPERTY,
        new String(Base64.decode(baseUrlEncoded, Base64.DEFAULT)));
    return baseUrl + endpoint;
  }

  /**
   * Decodes the two embedded Base64 values, joins them as user:password, and re-encodes the pair
   * with NO_WRAP so that the header value has no line break.
   */
  private static String basicAuthHeader() {
    final String usernameEncoded = "VUR0UmpWQnBOcXN3eXg2S0RmdEk=";
    final String passwordEncoded = "VjUFuQd3KJveuc19OUaxHhmRfY6=";

    final String username = new String(Base64.decode(usernameEncoded, Base64.DEFAULT));
    final String password = new String(Base64.decode(passwordEncoded, Base64.DEFAULT));

    final String credentials = username + ":" + password;
    final String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    return "Basic " + encodedCredentials;
  }

  /**
   * Formats the local wall-clock time to the second and appends the offset from formatUtcOffset,
   * giving a value shaped like yyyy-MM-ddTHH:mm:ss+03:00.
   */
  private String timestamp() {
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    final TimeZone tzDefault = TimeZone.getDefault();
    dateFormat.setTimeZone(tzDefault);
    return dateFormat.format(new Date()) + formatUtcOffset(tzDefault);
  }

  /**
   * A null eventRequest, cabinetName or networkName throws NullPointerException inside the try and
   * yields null. A null requestID becomes an empty string.
   */
  @Override
  public JSONObject buildEventPayload(
      EventRequest eventRequest, String publisherId, String bundleId, String cabinetName) {
    try {
      final String now = timestamp();
      final JSONObject json = new JSONObject();
      final String party = cabinetName.toLowerCase();
      final String eventName = buildEventName(eventRequest, party);
      json.put(KEY_EVENT, eventName);
      json.put(KEY_PUBLISHER_ID, publisherId);
      json.put(KEY_BUNDLE_ID, bundleId);
      json.put(KEY_REQUEST_ID, orEmpty(eventRequest.requestID));
      json.put(KEY_BLOCK_ID, eventRequest.placementName);
      json.put(KEY_AD_FORMAT, eventRequest.adFormat);
      json.put(KEY_NET_NAME, eventRequest.networkName);
      json.put(KEY_CABINET_NAME, cabinetName.toLowerCase());
      json.put(KEY_DATE_TIME, now);
      return json;
    } catch (JSONException | NullPointerException e) {
      return null;
    }
  }

  // Events of the "core" network are labelled with the cabinet name instead of the network name.
  private String buildEventName(EventRequest eventRequest, String party) {
    final String sysName = eventRequest.networkName;
    // The check ignores case: networkName "MyCore", cabinet "acme", step "2" and eventName "click"
    // give "2-[acme]-click", while networkName "AdNet" gives "2-[adnet]-click".
    String network = sysName.toLowerCase().contains("core") ? party.toLowerCase() : sysName;
    return eventRequest.step + "-[" + network.toLowerCase() + "]-" + eventRequest.eventName;
  }

  @Override
  public Request buildEventRequest(final JSONObject body) {
    final RequestBody requestBody = RequestBody.create(body.toString(), MEDIA_TYPE_TEXT);

    // The events host differs from the one buildUrl uses, but the same system property overrides
    // both, so when it is set, events go to that value plus "/event".
    final String eventDomainEncoded = "aHR0cHM6Ly9ldmVudHMuc3NwbmV0LnRlY2g=";
    final String eventDomain = System.getProperty(SERVER_URL_PROPERTY,
        new String(Base64.decode(eventDomainEncoded, Base64.DEFAULT)));

    final String url = eventDomain.concat("/event");

    // Only event requests carry the Authorization header; buildPostRequest sends none.
    return new Request.Builder()
        .url(url)
        .post(requestBody)
        .addHeader("Content-Type", "text/plain")
        .addHeader("Authorization", basicAuthHeader())
        .build();
  }

  /**
   * Only JSONException is caught here, so a null info escapes as a NullPointerException instead of
   * giving null.
   */
  @Override
  public JSONObject buildMediationPayload(final String id, final String unitId, final MediationInfo info) {
    try {
      final JSONObject json = new JSONObject();
      json.put(KEY_ID, id);
      json.put(KEY_UNIT_ID, unitId);
      json.put(KEY_PRICE, info.price);
      json.put(KEY_CURRENCY, info.currency);
      json.put(KEY_ADD_UNIT_ID, info.placementID);
      json.put(KEY_NETWORK_NAME, info.networkName);
      return json;
    } catch (JSONException e) {
      return null;
    }
  }

  @Override
  public JSONObject buildIdPayload(String id) {
    try {
      final JSONObject json = new JSONObject();
      json.put(KEY_ID, id);
      return json;
    } catch (JSONException e) {
      return null;
    }
  }

  @Override
  public Request buildPostRequest(final String endpoint, final JSONObject body) {
    final RequestBody requestBody = RequestBody.create(body.toString(), MEDIA_TYPE_TEXT);
    return new Request.Builder()
        .url(buildUrl(endpoint))
        .post(requestBody)
        .build();
  }

  /**
   * getOffset counts daylight saving at the current instant. For an offset of -330 minutes,
   * -330/60 = -5 and -330%60 = -30; both are made positive and the sign is "-", so the result is
   * "-05:30". An offset of zero gives "+00:00".
   */
  private String formatUtcOffset(TimeZone tz) {
    final int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
    final int hours = Math.abs(offsetMinutes / 60);
    final int minutes = Math.abs(offsetMinutes % 60);
    final String sign = (offsetMinutes >= 0) ? "+" : "-";
    return String.format(Locale.getDefault(), "%s%02d:%02d", sign, hours, minutes);
  }

  /**
   * Keeps requestID present in the event payload even when it is unset.
   */
  private String orEmpty(final String str) {
    return str == null ? "" : str;
  }
}
