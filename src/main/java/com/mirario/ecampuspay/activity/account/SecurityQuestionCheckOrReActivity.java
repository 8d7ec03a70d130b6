package com.mirario.ecampuspay.activity.account;

/**
 * 密码保护问题页面（验证后重设）
 */
public class SecurityQuestionCheckOrReActivity extends SecurityQuestionSetOrReActivity {
}
