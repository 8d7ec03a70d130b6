package com.mirario.ecampuspay.activity.message;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 失卡找到消息
 */
public class CardFoundMsgAcitivity extends BaseActivity {
}
