package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 证件照
 */
public class IdPhotoActivity extends BaseActivity {
}
