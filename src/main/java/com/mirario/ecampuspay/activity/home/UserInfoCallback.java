/*
 * Merges fresh user info into the virtual card page. On status 200 it parses the JSON and passes
 * each of five fields through update, which keeps the activity's current value when the field is
 * empty and otherwise stores the new value and returns it. It then rewrites the name, college and
 * type labels and redraws the card. Status 401 switches to login; other statuses change nothing.
 */
package com.mirario.ecampuspay.activity.home;

import org.json.JSONObject;

import http.ApiResponse;
import keys.KeyValueKeys.CardDataKey;
import keys.KeyValueKeys.CardPropKey;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 虚拟卡页面用户信息加载完成回调实现类
 */
class UserInfoCallback implements ResponseCallback {

    final PhoneCardActivity activity;

    UserInfoCallback(PhoneCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        if (message.getStatusCode() == 200) {
            try {
                JSONObject info = new JSONObject(message.getContent());
                // Each assignment stands alone, so an empty "accname" leaves userName as shown
                // before while later fields still update.
                activity.userName = update(info, "accname", CardDataKey.username.toString(), activity.userName);
                activity.schoolCollege = update(info, "schoolcollege", CardPropKey.schoolcollege.toString(), activity.schoolCollege);
                activity.custType = update(info, "custtype", CardPropKey.custtype.toString(), activity.custType);
                activity.timeLimit = update(info, "timelimit", CardPropKey.timelimit.toString(), activity.timeLimit);
                activity.dayLimit = update(info, "daylimit", CardPropKey.daylimit.toString(), activity.dayLimit);
                activity.cardNameView.setText("姓名：" + activity.userName);
                activity.cardPropView.setText("学院：" + activity.schoolCollege);
                activity.cardUserTypeView.setText(activity.custType);
                activity.refreshCardView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message.getStatusCode() == 401) {
            activity.switchToLogin();
        }
    }

    // An empty field keeps the value shown before; a new one is stored.
    private String update(JSONObject info, String field, String key, String old) {
        // optString returns an empty string for an absent field, so a missing field and an empty
        // one are both treated as "keep the old value".
        String value = info.optString(field);
        if (StringUtils.isEmpty(value)) {
            return old;
        }
        // Persisted before returning, e.g. "daylimit":"50" stores "50" under the daylimit key and
        // puts "50" in the activity field.
        activity.keyValueMapDao.putString(key, value);
        return value;
    }
}
