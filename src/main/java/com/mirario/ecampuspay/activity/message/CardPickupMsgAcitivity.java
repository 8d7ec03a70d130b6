package com.mirario.ecampuspay.activity.message;

import com.mirario.ecampuspay.BaseActivity;

/**
 * 拾卡消息
 */
public class CardPickupMsgAcitivity extends BaseActivity {
}
