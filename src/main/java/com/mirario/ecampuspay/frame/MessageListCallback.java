/*
 * Finishes a message list request. It clears the shared requesting flag, records the refresh time
 * and hides the header and footer. A 200 body goes to the frame, 401 shows login expired, and any
 * other status shows a toast.
 */
package com.mirario.ecampuspay.frame;

import android.widget.Toast;

import callback.ResponseCallback;
import http.ApiResponse;

/**
 * 消息列表回调
 */
class MessageListCallback implements ResponseCallback {

	final MessageFrame frame;

	MessageListCallback(MessageFrame frame) {
		this.frame = frame;
	}

	@Override
	public void callback(Object obj) {
		ApiResponse response = (ApiResponse) obj;
		// requesting is static on MessageFrame, so it is shared by every frame instance.
		MessageFrame.requesting = false;
		// Stamped for every reply, failed ones included.
		frame.lastRefreshTime = System.currentTimeMillis();
		frame.pullDownView.refreshComplete();
		frame.pullDownView.notifyDidMore();
		if (response.getStatusCode() == 200) {
			frame.handleResponse(response.getContent());
		} else if (response.getStatusCode() == 401) {
			frame.showLoginExpired();
		} else {
			Toast.makeText(frame.context, "请求失败了，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}
}
