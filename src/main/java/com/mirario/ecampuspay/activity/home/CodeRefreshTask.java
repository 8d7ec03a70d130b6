/*
 * Runnable that asks its QR code activity to refresh the code each time it runs.
 */
package com.mirario.ecampuspay.activity.home;

/**
 * 定时刷新二维码
 */
class CodeRefreshTask implements Runnable {
	private final QRCodeActivity activity;

	CodeRefreshTask(QRCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshCode();
	}
}
