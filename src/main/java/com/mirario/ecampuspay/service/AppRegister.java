package com.mirario.ecampuspay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.ApiFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ApiFactory.createApi(context, null).registerApp("");
	}
}
