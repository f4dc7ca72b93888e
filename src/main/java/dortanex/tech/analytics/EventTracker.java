/*
 * Sends SDK analytics over OkHttp and passes results back. createEvent turns an EventRequest into
 * a payload, using the publisher id and cabinet name from the shared tags map, and sends it
 * asynchronously. If sending fails, the payload is saved through JsonStorage; after any success,
 * every saved event is sent. registerRequest, trackClick and trackView post to fixed mediation
 * endpoints, and only registerRequest carries a listener, which hears the result on the main
 * thread. MediationAd reaches a single instance through ServiceLocator.eventTracker.
 */
package dortanex.tech.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.contracts.JsonStorage;
import app.contracts.ReportApi;
import app.reporting.JsonPreferenceStorage;
import app.reporting.RequestFactory;
import dortanex.tech.analytics.domain.models.EventRequest;
import dortanex.tech.core.mediation.RequestRegistrationListener;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.MediationInfo;

/**
 * Posts mediation events and reports. An event that can't be sent is kept in SharedPreferences and
 * sent again after the next event that goes through.
 */
public class EventTracker {

    private final OkHttpClient httpClient = new OkHttpClient();
    private final ReportApi reportApi = new RequestFactory();
    private final JsonStorage storage = new JsonPreferenceStorage();
    /**
     * OkHttp callbacks run on its own threads; this handler moves listener calls onto the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences preferences;
    private final String bundleId;
    private final Map<String, String> tags;

    /**
     * @param tags the SDK's custom params; the publisher id and cabinet name are read from them
     *             for each event.
     */
    public EventTracker(Context context, Map<String, String> tags) {
        // All saved events live in one app-private preferences file, dortanex_events.
        this.preferences = context.getSharedPreferences("dortanex_events", Context.MODE_PRIVATE);
        this.bundleId = context.getPackageName();
        // The map is kept by reference, not copied, so later setCustomParams changes reach each
        // new event.
        this.tags = tags;
    }

    public void createEvent(EventRequest eventRequest) {
        JSONObject payload = reportApi.buildEventPayload(eventRequest, tags.get("publisherID"), bundleId,
                tags.get("CABINET"));
        // A null payload is dropped and is not saved for later.
        if (payload == null) {
            return;
        }
        httpClient.newCall(reportApi.buildEventRequest(payload)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure keeps the payload, which is sent again only after some later
                // event succeeds.
                storage.save(preferences, payload);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read before close, which releases the response.
                boolean sent = response.isSuccessful();
                response.close();
                if (sent) {
                    // Flushing runs on the OkHttp callback thread with blocking execute calls, one
                    // saved event at a time. The event just sent was never saved, so it is not
                    // sent twice.
                    sendSavedEvents();
                } else {
                    storage.save(preferences, payload);
                }
            }
        });
    }

    /**
     * Sends the kept events one by one, removing each that goes through.
     */
    private synchronized void sendSavedEvents() {
        // synchronized stops two flushes from overlapping; the second loads its entries only after
        // the first has removed what it sent. Example: with three saved events where the second
        // fails, the first is removed, the loop stops, and the other two stay for the next flush.
        for (Map.Entry<String, JSONObject> saved : storage.loadAll(preferences).entrySet()) {
            try (Response response = httpClient.newCall(reportApi.buildEventRequest(saved.getValue())).execute()) {
                if (!response.isSuccessful()) {
                    return;
                }
                // An entry is removed only after a successful response, so it stays stored until
                // it has been delivered.
                storage.remove(preferences, saved.getKey());
            } catch (IOException e) {
                return;
            }
        }
    }

    public void registerRequest(MediationInfo info, String requestId, String placement,
                                RequestRegistrationListener listener) {
        // The request id and placement become buildMediationPayload's id and unitId arguments.
        post("/mediation/request", reportApi.buildMediationPayload(requestId, placement, info), listener);
    }

    public void trackClick(String requestId) {
        // Click and view pass no listener, so their results are not reported anywhere.
        post("/mediation/click", reportApi.buildIdPayload(requestId), null);
    }

    public void trackView(String requestId) {
        post("/mediation/view", reportApi.buildIdPayload(requestId), null);
    }

    /**
     * Posts the body and tells the listener, if any, on the main thread whether it went through.
     */
    private void post(String endpoint, JSONObject body, RequestRegistrationListener listener) {
        Request request = reportApi.buildPostRequest(endpoint, body);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(listener, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                answer(listener, response.isSuccessful());
                response.close();
            }
        });
    }

    private void answer(RequestRegistrationListener listener, boolean registered) {
        // With no listener the result is dropped.
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (registered) {
                listener.onRegistered();
            } else {
                // Network errors and unsuccessful status codes both arrive here as SERVER_ERROR.
                listener.onRegistrationFailed(new AdException(AdException.Code.SERVER_ERROR));
            }
        });
    }
}
