/*
 * Dialog button listener that closes the pickup-card activity whichever button is pressed, because
 * the which argument is never checked.
 */
package com.mirario.ecampuspay.activity.home;

import android.content.DialogInterface;

/**
 * 点击后关闭页面的监听器类
 */
class DialogClickListener implements DialogInterface.OnClickListener {

    final PickupCardActivity activity;

    DialogClickListener(PickupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
