package com.mirario.ecampuspay.activity.home;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 扫码支付成功
 */
public class CodePaySuccessActivity extends BaseActivity {
}
