/*
 * Click handler for a choice dialog. It closes the dialog and then passes the clicked item's index
 * to the activity's handleChoice.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;

/**
 * 处理用户选择某个问题时，对话框被关闭后的点击监听器类
 */
class SecurityQuestionChoiceClickListener implements DialogInterface.OnClickListener {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionChoiceClickListener(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.handleChoice(which);
    }
}
