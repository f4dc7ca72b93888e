/*
 * Wraps the JSON conversions around an ad server call and turns their failures into fallback
 * values instead of exceptions.
 */
package dortanex.tech.dsp.data.repositories;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import dortanex.tech.dsp.presentation.ads.AdRequest;
import dortanex.tech.dsp.presentation.ads.AdResponse;

/**
 * Converts ad requests to JSON and ad server answers to {@link AdResponse}.
 */
public class AdRepository {

    public JSONObject toJson(AdRequest request) {
        try {
            return request.toJson();
        } catch (JSONException e) {
            // Reached when request.toJson throws, for example on a NaN coordinate, so callers get
            // an empty object rather than an exception.
            return new JSONObject();
        }
    }

    /**
     * @return the parsed answer, or null when the body is not JSON.
     */
    public AdResponse parse(Response response) {
        // Closes the response whether parsing succeeds or not; a body that fails to read also
        // gives null.
        try (Response answer = response) {
            return new AdResponse(new JSONObject(answer.body().string()));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
