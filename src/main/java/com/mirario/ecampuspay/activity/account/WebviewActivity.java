/*
 * Enables JavaScript in the WebView and shows a cancelable loading dialog. It posts gid and the
 * stored userid to getaccountinfo, whose reply goes to a WebviewAccountLoadCallback holding this
 * activity. Cancelling goes to WebviewCancelListener, with cancelled as a shared flag.
 */
package com.mirario.ecampuspay.activity.account;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import keys.KeyValueKeys.CardDataKey;
import util.AppConfig;

/**
 * 网页：取得账户的网页地址后在WebView中打开
 */
public class WebviewActivity extends BaseActivity {

    boolean cancelled = false;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebviewChromeClient(this));
        webView.setWebChromeClient(new WebviewProgressChromeClient(this));
        // Created before the request so the dialog exists when the callback or the cancel listener
        // runs.
        progressDialog = LoadingDialog.create(this, "加载中...", true);
        progressDialog.setOnCancelListener(new WebviewCancelListener(this));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gid", AppConfig.gid));
        // userid is the value written to the store at login.
        params.add(new BasicNameValuePair("userid", keyValueMapDao.getString(CardDataKey.userid.toString())));
        httpClient.post(AppConfig.serverUrl + "/account/getaccountinfo", params, 15, new WebviewAccountLoadCallback(this));
    }
}
