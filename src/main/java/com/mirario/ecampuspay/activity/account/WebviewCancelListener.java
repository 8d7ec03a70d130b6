/*
 * Cancelling the page's dialog closes it and sets the cancelled flag, which
 * WebviewAccountLoadCallback checks, so a late reply neither loads the page nor shows a message.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * WebviewActivity对话框关闭时的处理Listener
 */
class WebviewCancelListener implements DialogInterface.OnCancelListener {

    final WebviewActivity activity;

    WebviewCancelListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.cancelled = true;
    }
}
