/*
 * Turns on JavaScript and DOM storage for a WebView; call it before content is loaded into the
 * view.
 */
package web;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings that ad pages need to run in a WebView.
 */
public final class WebViewSettings {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
