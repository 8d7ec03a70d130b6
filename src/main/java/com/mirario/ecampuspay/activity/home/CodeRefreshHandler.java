/*
 * A what=1 message opens CodePaySuccessActivity with obj as the string extra amount and then
 * finishes the QR code screen; other what values are ignored.
 */
package com.mirario.ecampuspay.activity.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 扫码支付成功推送: what=1, obj=金额
 */
class CodeRefreshHandler extends Handler {
	private final QRCodeActivity activity;

	CodeRefreshHandler(QRCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Intent intent = new Intent(activity, CodePaySuccessActivity.class);
			intent.putExtra("amount", String.valueOf(msg.obj));
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
