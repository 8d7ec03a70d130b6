/*
 * Tapping the security-question row opens SecurityQuestionCheckOrReActivity without setNewQue, so
 * the user first answers the existing questions.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.yau.R;

/**
 * 账户安全：进入密码保护问题
 */
public class AccountSecurity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        findViewById(R.id.security_question_lay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, SecurityQuestionCheckOrReActivity.class));
    }
}
