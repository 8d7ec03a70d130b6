package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 水费
 */
public class WaterFeeActivity extends BaseActivity {
}
