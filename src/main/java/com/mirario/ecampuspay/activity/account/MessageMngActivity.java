package com.mirario.ecampuspay.activity.account;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 消息设置
 */
public class MessageMngActivity extends BaseActivity {
}
