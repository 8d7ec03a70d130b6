/*
 * On each broadcast it receives, creates a WeChat open SDK API object from the context and
 * registers the app id with it.
 */
package com.mirario.ecampuspay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context, null).registerApp("");
	}
}
