/*
 * Fetches the mediation config asynchronously by posting the publisher id to the config endpoint
 * on a shared OkHttp client. On a successful answer it parses the body into a Settings, keeps it
 * in a static field for getSettings, and then tells the listener. Every failure path goes through
 * fail, which clears the held config before reporting, so getSettings returns null once a failure
 * is reported. Both callbacks run on OkHttp's worker thread, not on the caller's.
 */
package dortanex.tech.core.mediation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.contracts.ReportApi;
import app.reporting.RequestFactory;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.unfiled.AdException;

/**
 * Fetches the publisher's mediation config from the server and holds it for the loads to check.
 */
public final class MediationConfigProvider {

    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final ReportApi reportApi = new RequestFactory();
    /**
     * Null before the first fetch completes and after any failed one.
     */
    private static MediationConfig.Settings settings;

    public static MediationConfig.Settings getSettings() {
        return settings;
    }

    /**
     * Replaces the held config with the server's; a failed fetch leaves none.
     */
    public static void fetch(String publisherId, InitializationListener listener) {
        httpClient.newCall(reportApi.buildPostRequest("/config", reportApi.buildIdPayload(publisherId)))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a failed call, with no HTTP answer at all, is reported as a
                        // timeout.
                        fail(listener, AdException.Code.TIMEOUT_ERROR);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closes the response on every path, including the early return and a body
                        // that fails to parse.
                        try (Response answer = response) {
                            if (!answer.isSuccessful()) {
                                fail(listener, AdException.Code.SERVER_ERROR);
                                return;
                            }
                            // Set before the listener is told, so getSettings already returns the
                            // new config inside onInitializeSuccess.
                            settings = new MediationConfig.Settings(new JSONObject(answer.body().string()));
                            listener.onInitializeSuccess();
                        } catch (IOException | JSONException e) {
                            fail(listener, AdException.Code.SERVER_ERROR);
                        }
                    }
                });
    }

    private static void fail(InitializationListener listener, int code) {
        settings = null;
        listener.onInitializeFailed(new AdException(code));
    }
}
