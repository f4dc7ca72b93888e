/*
 * Unlike a real WebView, nothing is drawn; each loadDataWithBaseURL still ends in the client's
 * onPageFinished.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView renderer: Robolectric renders nothing, so this shadow finishes each page
 * load by calling the page client's onPageFinished on the main thread.
 */
@Implements(WebView.class)
public class RenderingWebViewShadow extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(realWebView, baseUrl));
    }
}
