/*
 * Shows a cached list when one is handed over. A message with what 1 carrying a nonempty string is
 * treated as a cached list body: the header is hidden and the body is shown. Any other message,
 * including what 1 with null or empty text, starts a normal refresh instead.
 */
package com.mirario.ecampuspay.frame;

import android.os.Handler;
import android.os.Message;

import util.StringUtils;

/**
 * 离线时显示缓存的消息列表；没有缓存时走离线提示
 */
class NetworkMessageHandler extends Handler {

	final MessageFrame frame;

	NetworkMessageHandler(MessageFrame frame) {
		this.frame = frame;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && !StringUtils.isEmpty((String) msg.obj)) {
			frame.pullDownView.refreshComplete();
			frame.handleResponse((String) msg.obj);
		} else {
			frame.onRefresh();
		}
	}
}
