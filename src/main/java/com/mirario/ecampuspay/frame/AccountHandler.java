/*
 * Handler for the account page. On message what 1 it clears the frame's in-flight flag and
 * requests account info again; every other message is ignored.
 */
package com.mirario.ecampuspay.frame;

import android.os.Handler;
import android.os.Message;

/**
 * 账户页消息处理：what=1 重新请求账户信息
 */
class AccountHandler extends Handler {

	final AccountFrame frame;

	AccountHandler(AccountFrame frame) {
		this.frame = frame;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			frame.infoRequested = false;
			frame.requestAccountInfo();
		}
	}
}
