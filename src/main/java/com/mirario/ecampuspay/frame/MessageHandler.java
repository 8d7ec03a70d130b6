/*
 * On message what 1, shows the refreshing header and reloads the message list; any other message
 * is ignored.
 */
package com.mirario.ecampuspay.frame;

import android.os.Handler;
import android.os.Message;

/**
 * 新消息到达时刷新消息列表
 */
class MessageHandler extends Handler {

	final MessageFrame frame;

	MessageHandler(MessageFrame frame) {
		this.frame = frame;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// beginRefresh also resets the load-more count, so the refreshed list can load further
			// pages again.
			frame.pullDownView.beginRefresh();
			frame.onRefresh();
		}
	}
}
