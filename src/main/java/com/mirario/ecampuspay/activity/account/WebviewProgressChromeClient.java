/*
 * WebChromeClient that holds the web activity. Its progress callback only forwards to the base
 * class, so progress changes trigger nothing beyond the default behaviour.
 */
package com.mirario.ecampuspay.activity.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView进度变化的WebChromeClient实现类
 */
class WebviewProgressChromeClient extends WebChromeClient {

    final WebviewActivity activity;

    WebviewProgressChromeClient(WebviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final WebView view,
                                  int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
