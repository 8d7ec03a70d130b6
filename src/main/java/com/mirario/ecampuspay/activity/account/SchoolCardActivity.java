package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 校园卡
 */
public class SchoolCardActivity extends BaseActivity {
}
