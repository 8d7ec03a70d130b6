package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 电费充值
 */
public class EleBillRechargeActivity extends BaseActivity {
}
