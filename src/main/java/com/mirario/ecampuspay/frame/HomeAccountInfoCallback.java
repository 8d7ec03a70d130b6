/*
 * Saves account fields for the home page without touching the screen. On 200 it parses the JSON
 * and writes name, bank card count, bank card flag and school card count into the shared
 * DataStore. Status 401 shows the login-expired prompt; other statuses are ignored.
 */
package com.mirario.ecampuspay.frame;

import org.json.JSONObject;

import callback.ResponseCallback;
import http.ApiResponse;
import keys.KeyValueKeys.CardDataKey;
import store.DataStore;

/**
 * 首页账户信息回调：保存账户字段
 */
class HomeAccountInfoCallback implements ResponseCallback {

	final HomeFrame frame;

	HomeAccountInfoCallback(HomeFrame frame) {
		this.frame = frame;
	}

	@Override
	public void callback(Object obj) {
		ApiResponse message = (ApiResponse) obj;
		if (message.getStatusCode() == 200) {
			try {
				JSONObject json = new JSONObject(message.getContent());
				DataStore store = DataStore.getInstance(frame.getActivity());
				// optString gives an empty string for an absent field, so a missing field clears
				// the stored value instead of keeping it.
				store.putString(CardDataKey.username.toString(), json.optString("accname"));
				store.putString(CardDataKey.bankcardcnt.toString(), json.optString("bankcardcnt"));
				store.putString(CardDataKey.bankcardflag.toString(), json.optString("bankcardflag"));
				store.putString(CardDataKey.schoolcardcnt.toString(), json.optString("schoolcardcnt"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (message.getStatusCode() == 401) {
			frame.showLoginExpired();
		}
	}
}
