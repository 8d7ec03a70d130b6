/*
 * Handles the reply that loads the questions the user can choose from. The JSON list is parsed
 * into the activity's questionList, and from it two structures are built: the captions for display
 * and a map from caption to id value. A cancelled page drops the reply. Otherwise requesting is
 * cleared so another request can be sent. A 401 switches to login, and status 0 and other codes
 * show a load failure.
 */
package com.mirario.ecampuspay.activity.account;

import java.util.ArrayList;
import java.util.HashMap;

import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 当用户设置密码保护问题时，加载问题列表的回调实现类。
 */
class SecurityQuestionListCallback implements ResponseCallback {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionListCallback(SecurityQuestionSetOrReActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        handleResponse(message);
    }

    public void handleResponse(ApiResponse message) {
        if (activity.cancelled) {
            return;
        }
        activity.requesting = false;
        if (message.getStatusCode() == 200) {
            String contentString = message.getContent();
            if (StringUtils.isEmpty(contentString)) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("加载失败了");
            } else {
                try {
                    // QuestionListTypeToken supplies the generic List<QuestionBean> type that Gson
                    // needs to build typed elements.
                    activity.questionList = activity.gson.fromJson(contentString, new QuestionListTypeToken(this).getType());
                    // A null or empty list counts as a failure; the finally block still closes the
                    // progress dialog.
                    if (activity.questionList == null || activity.questionList.size() <= 0) {
                        activity.showSimpleMessageDialog("加载失败了");
                    } else {
                        // New collections are made on each load, so a second load replaces the
                        // earlier entries rather than appending to them.
                        activity.questionCaptions = new ArrayList<String>();
                        activity.questionIdMap = new HashMap<String, String>();
                        for (int i = 0; i < activity.questionList.size(); i++) {
                            activity.questionCaptions.add(activity.questionList.get(i).getDictcaption());
                            // Keyed by caption: if two questions share a caption, the map keeps
                            // only the later id, while the caption list holds both.
                            activity.questionIdMap.put(activity.questionList.get(i).getDictcaption(), activity.questionList.get(i).getId().getDictval());
                        }
                    }
                } catch (Exception e) {
                    activity.showSimpleMessageDialog("加载失败了");
                    e.printStackTrace();
                } finally {
                    // Runs on success, on an empty list and on a parse error alike, so any 200
                    // reply with a body closes the dialog.
                    activity.progressDialog.dismiss();
                }
            }
        } else {
            if (message.getStatusCode() == 401) {
                activity.progressDialog.dismiss();
                activity.switchToLogin();
                return;
            }
            if (message.getStatusCode() == 0) {
                activity.progressDialog.dismiss();
                activity.showSimpleMessageDialog("加载失败了，请求超时，请稍后再试！");
                return;
            }
            activity.progressDialog.dismiss();
            activity.showSimpleMessageDialog("加载失败了");
        }
    }
}
