package com.mirario.ecampuspay.activity.payment;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 支付详情
 */
public class PayMentDetailActivity extends BaseActivity {
}
