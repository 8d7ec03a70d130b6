package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 缴费
 */
public class PayActivity extends BaseActivity {
}
