/*
 * Handles the reply to a card-pickup report. It dismisses the loading dialog, then sends status
 * 401 to the login screen and treats status 0 as a timeout. Any other status is parsed with Gson
 * into a return code and message, and the result is shown in a dialog.
 */
package com.mirario.ecampuspay.activity.home;

import com.google.gson.Gson;
import com.mirario.ecampuspay.bean.RetCodeMsgBean;

import http.ApiResponse;
import callback.ResponseCallback;

/**
 * 拾卡信息提交完成回调实现类
 */
class ReportCallback implements ResponseCallback {

    final PickupCardActivity activity;

    ReportCallback(PickupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        // Dismissed before any branch, so the spinner is gone whatever the status turns out to be.
        activity.loadingDialog.dismiss();
        if (message.getStatusCode() == 401) {
            activity.switchToLogin();
        } else if (message.getStatusCode() == 0) {
            activity.showSimpleMessageDialog("请求超时了，请稍后再试！");
        } else {
            try {
                RetCodeMsgBean bean = new Gson().fromJson(message.getContent(), RetCodeMsgBean.class);
                // Retcode "0" shows the thanks text; any other code shows the server's retmsg
                // instead.
                activity.showMessageDialog("0".equals(bean.getRetcode()) ? "提交成功，感谢您的帮助！" : bean.getRetmsg());
            } catch (Exception e) {
                // A body that cannot be parsed or read lands here and shows a generic failure
                // message.
                activity.showSimpleMessageDialog("提交失败了，请稍后再试！");
            }
        }
    }
}
