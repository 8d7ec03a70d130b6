/*
 * Any dialog button that uses this listener finishes the whole page; the button index is ignored.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 点击后关闭页面的监听器类
 */
class SecurityQuestionExitClickListener implements DialogInterface.OnClickListener {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionExitClickListener(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
