/*
 * WebView client whose error hook does nothing, so resource and page failures are neither reported
 * nor handed to the base class handling.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page client that ignores the errors of the page's resources.
 */
public class NoErrorWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }
}
