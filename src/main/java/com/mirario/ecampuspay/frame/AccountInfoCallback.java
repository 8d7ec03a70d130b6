/*
 * Applies the account info reply to the account page. It always clears the in-flight flag. On 200
 * it parses the JSON into the frame's fields, saves name, bank card count and flag, and school
 * card count to the user store, and then fills the balance, name, account hint and bank card row.
 * Status 401 shows the login-expired prompt; any other status only resets the flag.
 */
package com.mirario.ecampuspay.frame;

import android.graphics.Color;
import android.view.View;

import org.json.JSONObject;

import callback.ResponseCallback;
import http.ApiResponse;
import keys.KeyValueKeys.CardDataKey;

/**
 * 账户信息回调：刷新余额、用户名和银行卡并保存
 */
class AccountInfoCallback implements ResponseCallback {

	final AccountFrame frame;

	AccountInfoCallback(AccountFrame frame) {
		this.frame = frame;
	}

	@Override
	public void callback(Object obj) {
		ApiResponse message = (ApiResponse) obj;
		// Reset before the status check, so every reply, even a failed one, lets a new request
		// start.
		frame.infoRequested = false;
		if (message.getStatusCode() == 200) {
			try {
				JSONObject json = new JSONObject(message.getContent());
				frame.username = json.optString("accname");
				frame.bankCardCount = json.optString("bankcardcnt");
				frame.bankCardFlag = json.optString("bankcardflag");
				frame.accountFlag = json.optString("accountflag");
				// Saved straight from optString, so an absent field overwrites the stored value
				// with an empty string.
				frame.userStore.putString(CardDataKey.username.toString(), frame.username);
				frame.userStore.putString(CardDataKey.bankcardcnt.toString(), frame.bankCardCount);
				frame.userStore.putString(CardDataKey.bankcardflag.toString(), frame.bankCardFlag);
				frame.userStore.putString(CardDataKey.schoolcardcnt.toString(), json.optString("schoolcardcnt"));
				frame.balanceText.setText(json.optString("balance"));
				frame.usernameText.setText(frame.username);
				// accountflag "1" shows the account hint, any other value hides it
				frame.accountHint.setVisibility("1".equals(frame.accountFlag) ? View.VISIBLE : View.GONE);
				// A flag other than "1" with a nonzero count, e.g. flag "0" and count "2", shows a
				// grey activate prompt and the hint. Otherwise, e.g. flag "1" or count "0", the
				// row shows the count followed by 张. A count that is not a number throws, and the
				// catch below is reached after balance and name are already set.
				if (!frame.bankCardFlag.equals("1") && Integer.valueOf(frame.bankCardCount) != 0) {
					frame.bankCardsText.setTextColor(0xffa2a2a2);
					frame.bankCardsText.setText("前去激活");
					frame.bankCardHint.setVisibility(View.VISIBLE);
				} else {
					frame.bankCardsText.setTextColor(Color.BLACK);
					frame.bankCardsText.setText(frame.bankCardCount + "张");
					frame.bankCardHint.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (message.getStatusCode() == 401) {
			frame.showLoginExpired();
		}
	}
}
