/*
 * Closes the cancelled dialog, marks the activity cancelled so pending question callbacks return
 * early, and then finishes the activity to leave the page.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 对话框取消时关闭页面的监听器类
 */
class SecurityQuestionCancelFinishListener implements DialogInterface.OnCancelListener {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionCancelFinishListener(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag is set before finish, so a reply that arrives during teardown is dropped.
        dialog.dismiss();
        activity.cancelled = true;
        activity.finish();
    }
}
