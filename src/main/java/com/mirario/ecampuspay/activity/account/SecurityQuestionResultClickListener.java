/*
 * Ends the page with a result: it sets the stored result code, with an intent naming
 * SecurityQuestionCheckOrReActivity, and then finishes the activity.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 点击后设置结果码并关闭页面的监听器类
 */
class SecurityQuestionResultClickListener implements DialogInterface.OnClickListener {

    final SecurityQuestionSetOrReActivity activity;
    final int resultCode;

    SecurityQuestionResultClickListener(SecurityQuestionSetOrReActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SecurityQuestionCheckOrReActivity.class);
        // setResult must come before finish, or the calling screen would not receive this code.
        activity.setResult(resultCode, intent);
        activity.finish();
    }
}
