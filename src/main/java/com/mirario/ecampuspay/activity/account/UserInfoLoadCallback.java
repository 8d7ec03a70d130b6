/*
 * Refreshes the user profile screen from a server reply. The body is parsed into an account
 * record, and each of its seven fields is compared with the matching old value held by the
 * activity. A field that is present and different is written to its view and saved in the
 * key-value store, so unchanged fields cause no writes. Nothing happens once the activity is
 * destroyed. A 401 switches to login; other statuses and parse errors show no message and leave
 * the views as they were.
 */
package com.mirario.ecampuspay.activity.account;

import android.text.Html;

import com.google.gson.Gson;
import com.mirario.ecampuspay.bean.AccountBean;

import http.ApiResponse;
import keys.KeyValueKeys.CardDataKey;
import keys.KeyValueKeys.UserProfileKey;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 用户信息加载完成回调实现类
 */
class UserInfoLoadCallback implements ResponseCallback {

    /**
     * Screen being filled; its old-prefixed fields hold the earlier values that each server field
     * is compared with.
     */
    final UserInforActivity activity;

    UserInfoLoadCallback(UserInforActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        handleResponse(message);
    }

    public void handleResponse(ApiResponse message) {
        if (activity.destroyed) {
            return;
        }
        if (message.getStatusCode() == 200) {
            String accountString = message.getContent();
            // An empty body updates nothing and shows no message.
            if (!StringUtils.isEmpty(accountString)) {
                Gson gson = new Gson();
                try {
                    AccountBean accountBean = gson.fromJson(accountString, AccountBean.class);
                    if (accountBean != null) {
                        // Same rule for every field: an empty server value never overwrites, and
                        // an equal one is skipped. For example, old name "A" and server name "B"
                        // sets the view and stores "B", while server name "A" changes nothing.
                        if (!StringUtils.isEmpty(accountBean.getAccname())
                                && !accountBean.getAccname().equals(activity.oldAccname)) {
                            activity.accnameView.setText(accountBean.getAccname());
                            // Name and mobile are stored under CardDataKey; the other fields use
                            // UserProfileKey.
                            activity.keyValueMapDao.putString(CardDataKey.username.toString(), accountBean.getAccname());
                        }
                        if (!StringUtils.isEmpty(accountBean.getSex())
                                && !accountBean.getSex().equals(activity.oldSex)) {
                            activity.sexView.setText(accountBean.getSex());
                            activity.keyValueMapDao.putString(UserProfileKey.sex.toString(), accountBean.getSex());
                        }
                        if (!StringUtils.isEmpty(accountBean.getSchoolcollege())
                                && !accountBean.getSchoolcollege().equals(activity.oldSchoolcollege)) {
                            activity.collegeView.setText(accountBean.getSchoolcollege());
                            activity.keyValueMapDao.putString(UserProfileKey.schoolcollege.toString(), accountBean.getSchoolcollege());
                        }
                        if (!StringUtils.isEmpty(accountBean.getSchoolprofessional())
                                && !accountBean.getSchoolprofessional().equals(activity.oldSchoolprofessional)) {
                            activity.professionView.setText(accountBean.getSchoolprofessional());
                            activity.keyValueMapDao.putString(UserProfileKey.schoolprofessional.toString(), accountBean.getSchoolprofessional());
                        }
                        if (!StringUtils.isEmpty(accountBean.getSchoolclass())
                                && !accountBean.getSchoolclass().equals(activity.oldSchoolclass)) {
                            activity.classView.setText(accountBean.getSchoolclass());
                            activity.keyValueMapDao.putString(UserProfileKey.schoolclass.toString(), accountBean.getSchoolclass());
                        }
                        if (!StringUtils.isEmpty(accountBean.getEmail())
                                && !accountBean.getEmail().equals(activity.oldEmail)) {
                            activity.emailView.setText(accountBean.getEmail());
                            activity.keyValueMapDao.putString(UserProfileKey.email.toString(), accountBean.getEmail());
                        } else if (StringUtils.isEmpty(activity.oldEmail)) {
                            // Reached only when the server email is empty and no old email exists;
                            // the view shows a red notice that no email is bound, and nothing is
                            // stored.
                            activity.emailView.setText(Html
                                    .fromHtml("<font color=red>您还没有绑定邮箱</font>"));
                        }
                        if (!StringUtils.isEmpty(accountBean.getMobile())
                                && !accountBean.getMobile().equals(activity.oldMobile)) {
                            activity.mobileView.setText(accountBean.getMobile());
                            activity.keyValueMapDao.putString(CardDataKey.phone.toString(), accountBean.getMobile());
                        } else if (StringUtils.isEmpty(activity.oldMobile)) {
                            // Same fallback for mobile: plain text instead of HTML, and nothing is
                            // stored.
                            activity.mobileView.setText("未绑定");
                        }
                    }
                } catch (Exception e) {
                    // Parse and view errors are only logged; no dialog is shown.
                    e.printStackTrace();
                }
            }
        } else if (message.getStatusCode() == 401) {
            // Only 401 is handled among failures; status 0 and other codes fall through silently.
            activity.switchToLogin();

        }

    }
}
