/*
 * Cancelling the dialog closes it and sets the activity's cancelled flag, so question callbacks
 * still in flight return without touching the screen.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 对话框取消时的取消监听器类
 */
class SecurityQuestionDismissCancelListener implements DialogInterface.OnCancelListener {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionDismissCancelListener(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.cancelled = true;
    }
}
