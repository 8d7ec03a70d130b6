/*
 * WebChromeClient for the web page that keeps a reference to the activity. Its JavaScript alert
 * hook defers straight to the base class, so alerts get the default handling.
 */
package com.mirario.ecampuspay.activity.account;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的WebChromeClient
 */
class WebviewChromeClient extends WebChromeClient {

    final WebviewActivity activity;

    WebviewChromeClient(WebviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

}
