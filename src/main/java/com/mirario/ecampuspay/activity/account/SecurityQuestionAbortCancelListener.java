/*
 * Cancelling the dialog closes it and sets the activity's cancelled flag, which the question
 * callbacks check, so late replies are ignored.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 对话框取消时的取消监听器类
 */
class SecurityQuestionAbortCancelListener implements DialogInterface.OnCancelListener {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionAbortCancelListener(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.cancelled = true;
    }
}
