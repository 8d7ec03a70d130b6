package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 挂失
 */
public class LostCardActivity extends BaseActivity {
}
