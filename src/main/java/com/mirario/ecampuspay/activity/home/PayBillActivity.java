package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 账单支付
 */
public class PayBillActivity extends BaseActivity {
}
