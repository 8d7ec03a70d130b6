package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity {
}
