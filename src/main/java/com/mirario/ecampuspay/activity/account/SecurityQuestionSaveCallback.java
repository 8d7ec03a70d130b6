/*
 * Handles the reply to saving new security questions. The body is read as a return code and
 * message; retcode "0" means success and opens the result dialog with code 1. A cancelled page
 * ignores the reply. Otherwise requesting is cleared, 401 switches to login, and other failures
 * show a save failure message. For a non-zero code, the server's retmsg is appended to that
 * message.
 */
package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.bean.RetCodeMsgBean;

import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 当用户设置密码保护问题时，保存问题的回调实现类
 */
class SecurityQuestionSaveCallback implements ResponseCallback {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionSaveCallback(SecurityQuestionSetOrReActivity activity) {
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
        // Cleared only after the cancel check, so a dropped reply leaves the flag as it was.
        activity.requesting = false;
        if (message.getStatusCode() == 200) {
            String contentString = message.getContent();
            if (StringUtils.isEmpty(contentString)) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("保存失败了，等会再试试吧！");
            } else {
                try {
                    RetCodeMsgBean bean = activity.gson.fromJson(contentString, RetCodeMsgBean.class);
                    // The constant comes first in equals, so a null retcode counts as a failure
                    // instead of throwing.
                    if (bean != null && "0".equals(bean.getRetcode())) {
                        activity.showResultDialog("密保问题设置完成，请您牢记您的答案！", 1);
                    } else {
                        activity.showSimpleMessageDialog("保存失败了，等会再试试吧！" + bean.getRetmsg());
                    }
                } catch (Exception e) {
                    activity.showSimpleMessageDialog("保存失败了，等会再试试吧！");
                    e.printStackTrace();
                } finally {
                    // The finally block runs after the result or error dialog is shown, so the
                    // progress dialog closes on every outcome of a 200 reply with a body.
                    activity.progressDialog.dismiss();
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
                activity.showSimpleMessageDialog("保存失败了，请求超时，请稍后再试！");
                return;
            }
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("保存失败了，等会再试试吧！");
        }
    }
}
