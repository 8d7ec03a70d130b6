package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 补助
 */
public class SubsidyActivity extends BaseActivity {
}
