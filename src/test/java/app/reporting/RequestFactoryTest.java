/*
 * Robolectric tests of RequestFactory's payload and request builders. Requests are only built,
 * never sent, and their base URL comes from a system property that tests set and the @After hook
 * clears.
 */
package app.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.unfiled.MediationInfo;
import okhttp3.Request;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    private final RequestFactory factory = new RequestFactory();

    @After
    public void clearServer() {
        // The property is JVM-wide, so leaving it set would redirect requests built by later test
        // classes.
        System.clearProperty(RequestFactory.SERVER_URL_PROPERTY);
    }

    /**
     * Copies the OkHttp request body into an okio Buffer and decodes it as UTF-8.
     */
    private static String body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void eventPayloadNamesCoreEventsAfterTheCabinet() throws Exception {
        // With network "CoreAds" the cabinet name goes in the brackets: cabinet "Madex" at step 2
        // yields "2-[madex]-ad_loaded".
        EventRequest core = new EventRequest("ad_loaded", "CoreAds", "unit-1", null, "main", 2);
        JSONObject json = factory.buildEventPayload(core, "pub", "app.bundle", "Madex");
        assertEquals("2-[madex]-ad_loaded", json.getString("event"));
        // A null request ID is written as an empty string, not left out.
        assertEquals("", json.getString("requestID"));
        assertEquals("unit-1", json.getString("blockYabbiID"));
        assertEquals("main", json.getString("adFormat"));
        assertEquals("madex", json.getString("cabinetName"));
        // dateTime has seconds precision and ends in a numeric UTC offset such as +03:00.
        assertTrue(json.getString("dateTime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));

        EventRequest other = new EventRequest("ad_shown", "Yandex", "unit-2", "r1", "main", 1);
        // Other networks are lower-cased into the brackets themselves: "Yandex" at step 1 gives
        // "1-[yandex]-ad_shown".
        assertEquals("1-[yandex]-ad_shown",
                factory.buildEventPayload(other, "pub", "app.bundle", "Madex").getString("event"));
    }

    /**
     * A missing cabinet or a missing network makes the builder return null instead of a payload.
     */
    @Test
    public void eventPayloadIsNullWithoutCabinetOrNetwork() {
        EventRequest event = new EventRequest("ad_shown", "Yandex", "u", "r", "main", 1);
        assertNull(factory.buildEventPayload(event, "pub", "app", null));
        EventRequest noNetwork = new EventRequest("ad_shown", null, "u", "r", "main", 1);
        assertNull(factory.buildEventPayload(noNetwork, "pub", "app", "Madex"));
    }

    @Test
    public void eventRequestPostsTextToTheConfiguredServer() throws Exception {
        // Any base URL works here, since the request is only built.
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        Request request = factory.buildEventRequest(new JSONObject().put("event", "x"));
        // The "/event" path is appended to the configured base.
        assertEquals("http://127.0.0.1:9/event", request.url().toString());
        assertEquals("POST", request.method());
        assertEquals("text/plain", request.header("Content-Type"));
        // Event posts carry Basic credentials; only the scheme is checked.
        assertTrue(request.header("Authorization").startsWith("Basic "));
        // The body is exactly the JSON text, sent as text/plain.
        assertEquals("{\"event\":\"x\"}", body(request));
    }

    @Test
    public void mediationIdAndPostRequests() throws Exception {
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        MediationInfo info = new MediationInfo("u", 1.5, "USD", "place", "IronSource");
        JSONObject mediation = factory.buildMediationPayload("req", "unit", info);
        assertEquals("req", mediation.getString("id"));
        // unitID is the builder's own argument "unit"; the info's first value "u" does not show up
        // in the payload.
        assertEquals("unit", mediation.getString("unitID"));
        assertEquals(1.5, mediation.getDouble("price"), 0);
        assertEquals("USD", mediation.getString("cur"));
        // addUnitID takes the info's placement "place".
        assertEquals("place", mediation.getString("addUnitID"));
        assertEquals("IronSource", mediation.getString("networkName"));

        JSONObject id = factory.buildIdPayload("req");
        // Generic posts join the given path to the base URL.
        Request post = factory.buildPostRequest("/click", id);
        assertEquals("http://127.0.0.1:9/click", post.url().toString());
        // Unlike event requests, these posts carry no Authorization header.
        assertNull(post.header("Authorization"));
        assertEquals("{\"id\":\"req\"}", body(post));
    }
}
