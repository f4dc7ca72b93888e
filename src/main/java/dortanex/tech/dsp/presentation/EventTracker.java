/*
 * Fires a tracking URL as a GET, with no retry and no result reported to the caller. setHttpClient
 * must be called before send whenever a URL is set, while a null URL makes send do nothing.
 */
package dortanex.tech.dsp.presentation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a tracking URL with a GET request; the answer is not read.
 */
public class EventTracker {
    private OkHttpClient httpClient;
    private String url;

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void send() {
        if (url == null) {
            return;
        }
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closed only to free the connection; network failures above are ignored.
                response.close();
            }
        });
    }
}
