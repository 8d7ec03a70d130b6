package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 余额
 */
public class AmountActivity extends BaseActivity {
}
