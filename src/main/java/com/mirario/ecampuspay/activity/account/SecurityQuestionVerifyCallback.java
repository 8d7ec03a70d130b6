/*
 * Handles the reply to answering the user's current security questions. A parsed retcode of "0"
 * opens SecurityQuestionCheckOrReActivity with setNewQue set to true and finishes this page; any
 * other code shows the server's retmsg. A 401 switches to login, while status 0, empty bodies and
 * other failures show a verify failure message. Each branch dismisses the progress dialog itself,
 * because there is no finally block.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.Intent;

import com.mirario.ecampuspay.bean.RetCodeMsgBean;

import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 当用户设置密码保护问题时，校验问题的回调实现类
 */
class SecurityQuestionVerifyCallback implements ResponseCallback {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionVerifyCallback(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        this.handleResponse(message);
    }

    public void handleResponse(ApiResponse message) {
        // Cleared before the cancel check, unlike the list and save callbacks, so the flag resets
        // even when the reply is dropped.
        activity.requesting = false;
        if (activity.cancelled) {
            return;
        }
        if (message.getStatusCode() == 200) {
            String contentString = message.getContent();
            if (StringUtils.isEmpty(contentString)) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("验证失败了");
            } else {
                try {
                    RetCodeMsgBean bean = activity.gson.fromJson(contentString, RetCodeMsgBean.class);
                    if (bean == null) {
                        activity.progressDialog.dismiss();
                        activity.showSimpleMessageDialog("验证失败了");
                    } else if ("0".equals(bean.getRetcode())) {//验证成功后，直接到下一步：设置新的密码保护问题。
                        // Success path: the dialog closes before the next screen starts.
                        activity.progressDialog.dismiss();
                        Intent intent = new Intent(activity, SecurityQuestionCheckOrReActivity.class);
                        // The setNewQue flag travels on the intent to the next screen; finish then
                        // removes this page so Back does not return to it.
                        intent.putExtra("setNewQue", true);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        activity.progressDialog.dismiss();
                        activity.showSimpleMessageDialog(bean.getRetmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.progressDialog.dismiss();
                    activity.showSimpleMessageDialog("验证失败了");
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
                activity.showSimpleMessageDialog("验证失败了，请求超时，请稍后再试！");
                return;
            }
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("验证失败了");
        }
    }
}
