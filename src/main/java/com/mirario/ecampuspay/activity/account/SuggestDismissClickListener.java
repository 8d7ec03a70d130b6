/*
 * Button handler for the suggestion page. It closes the dialog and then finishes the activity,
 * whichever button was pressed.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 点击后关闭对话框并关闭页面的监听器类
 */
class SuggestDismissClickListener implements DialogInterface.OnClickListener {

    final SuggestActivity activity;

    SuggestDismissClickListener(SuggestActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
