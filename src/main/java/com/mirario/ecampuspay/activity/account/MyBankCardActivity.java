package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {
}
