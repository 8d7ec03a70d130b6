/*
 * Handles the reply to an app update check on the about screen. callback casts the response and
 * hands it to handleResponse, which returns at once if the activity is destroyed. Otherwise it
 * parses the JSON body into an update record, stores and broadcasts the remote version, and then
 * either shows the update dialog or marks the app as current. Every path past the destroyed check
 * dismisses the activity's progress dialog before showing its result.
 */
package com.mirario.ecampuspay.activity.account;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.google.gson.Gson;
import com.mirario.ecampuspay.MainActivity;
import com.mirario.ecampuspay.bean.UpdateBean;
import com.mirario.ecampuspay.service.UpdateDialog;
import com.mirario.yau.R;

import keys.KeyValueKeys;
import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 更新回调函数
 */
class AboutUpdateCallback implements ResponseCallback {

    /**
     * Owning screen: its progress dialog, version label, key-value store and destroyed flag are
     * all used here.
     */
    final AboutActivity activity;

    AboutUpdateCallback(AboutActivity activity) {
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
            String msg = message.getContent();
            if (StringUtils.isEmpty(msg)) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("请求失败了，请稍后再试！");
            } else {
                // A parse error or any exception while updating the views lands in the catch below
                // and shows the generic failure message.
                Gson gson = new Gson();
                try {
                    UpdateBean update = gson.fromJson(msg, UpdateBean.class);
                    // Needs both a version and a download URL; otherwise the request counts as
                    // failed.
                    if (update != null && !StringUtils.isEmpty(update.getVersion()) && !StringUtils.isEmpty(update.getDownloadurl())) {
                        // Saved before the comparison, so the remote version is stored whether or
                        // not it is newer.
                        activity.keyValueMapDao.putString(KeyValueKeys.AppDataKey.remoteVersion.toString(), update.getVersion());
                        // Message code 1 posts the remote version string to MainActivity's static
                        // handler, whatever the comparison below decides.
                        Message versionMessage = new Message();
                        versionMessage.what = 1;
                        versionMessage.obj = update.getVersion();
                        MainActivity.handler.sendMessage(versionMessage);
                        // Compared as numbers, part by part: "1.10" is newer than "1.9".
                        if (StringUtils.compareVersion(String.valueOf(activity.localVersionName), update.getVersion()) < 0) {
                            // The remote version is newer here: the label shows it with a hint
                            // icon on the left and the arrow on the right, and then the dialog
                            // gets the URL, remark and version.
                            UpdateDialog updateDlg = new UpdateDialog(activity);
                            activity.progressDialog.dismiss();
                            activity.versionView.setText("新版本" + update.getVersion());
                            // setCompoundDrawables draws only drawables that have bounds, so each
                            // icon is sized to its own minimum width and height first.
                            Drawable hintIcon = activity.getResources().getDrawable(R.drawable.iconfont_hint);
                            hintIcon.setBounds(0, 0, hintIcon.getMinimumWidth(), hintIcon.getMinimumHeight());
                            Drawable submenuIcon = activity.getResources().getDrawable(R.drawable.iconfont_submenu);
                            submenuIcon.setBounds(0, 0, submenuIcon.getMinimumWidth(), submenuIcon.getMinimumHeight());
                            activity.versionView.setCompoundDrawables(hintIcon, null, submenuIcon, null);
                            updateDlg.show(update.getDownloadurl(), update.getRemark(), update.getVersion());
                        } else {
                            // An equal or older remote version ends here; passing null on the left
                            // clears any hint icon left from an earlier check.
                            activity.progressDialog.dismiss();
                            activity.versionView.setText("已是最新版");
                            Drawable submenuIcon = activity.getResources().getDrawable(R.drawable.iconfont_submenu);
                            submenuIcon.setBounds(0, 0, submenuIcon.getMinimumWidth(), submenuIcon.getMinimumHeight());
                            activity.versionView.setCompoundDrawables(null, null, submenuIcon, null);
                        }
                    } else {
                        activity.progressDialog.dismiss();
                        activity.showSimpleMessageDialog("请求失败了，请稍后再试！");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    activity.progressDialog.dismiss();
                    activity.showSimpleMessageDialog("请求失败了，请稍后再试！");
                }
            }
        } else if (message.getStatusCode() == 0) {
            // Status 0 gets the timeout message instead of the generic failure text.
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("请求超时了，请稍后再试！");
        } else {
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("请求失败了，请稍后再试！");
        }
    }
}
