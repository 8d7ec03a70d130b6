package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 网费
 */
public class NetBillActivity extends BaseActivity {
}
