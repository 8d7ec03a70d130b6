package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {
}
