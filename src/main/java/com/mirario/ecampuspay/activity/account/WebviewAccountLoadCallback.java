/*
 * Loads the web page for WebviewActivity. The reply is parsed as an account record, and its
 * wanxiaoh5 value is loaded into the activity's WebView as a URL. A cancelled page ignores the
 * reply. A 401 switches to login, while status 0 and other codes show a load failure message.
 */
package com.mirario.ecampuspay.activity.account;

import com.google.gson.Gson;
import com.mirario.ecampuspay.bean.AccountBean;

import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 当WebviewActivity加载账户信息后的处理实现类
 */
class WebviewAccountLoadCallback implements ResponseCallback {

    final WebviewActivity activity;

    WebviewAccountLoadCallback(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        handleResponse(message);
    }

    public void handleResponse(ApiResponse message) {
        if (activity.cancelled) {
            return;
        }
        if (message.getStatusCode() == 200) {
            String accountString = message.getContent();
            // Dismissed before parsing, so the progress dialog closes for any 200 reply; an empty
            // body then shows nothing more.
            activity.progressDialog.dismiss();
            if (!StringUtils.isEmpty(accountString)) {
                Gson gson = new Gson();
                try {
                    AccountBean accountBean = gson.fromJson(accountString, AccountBean.class);
                    if (accountBean != null) {
                        // An empty URL shows the failure message; a null record after parsing
                        // shows nothing.
                        if (!StringUtils.isEmpty(accountBean.getWanxiaoh5())) {
                            activity.webView.loadUrl(accountBean.getWanxiaoh5());
                        } else {
                            activity.showSimpleMessageDialog("加载失败了!");
                        }
                    }
                } catch (Exception e) {
                    activity.showSimpleMessageDialog("加载失败了!");
                    e.printStackTrace();
                }
            }
        } else {
            if (message.getStatusCode() == 401) {
                activity.progressDialog.dismiss();
                activity.switchToLogin();
                return;
            }
            if (message.getStatusCode() == 0) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("加载失败了，请求超时，请稍后再试！");
                return;
            }
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("加载失败了");
        }
    }
}
