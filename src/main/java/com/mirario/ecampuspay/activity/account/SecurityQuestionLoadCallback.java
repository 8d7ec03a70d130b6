/*
 * Handles the reply carrying the user's current questions for verification. The list is parsed
 * into checkQuestions, the page layout is inflated, and the first three questions fill the three
 * labels. A list with fewer than three questions resets the views and shows a no-questions notice
 * instead. A cancelled page drops the reply; 401 switches to login, status 0 shows a simple
 * dialog, and other failures go through showErrorMessage.
 */
package com.mirario.ecampuspay.activity.account;

import com.mirario.yau.R;

import http.ApiResponse;
import callback.ResponseCallback;
import util.StringUtils;

/**
 * 当用户设置密码保护问题时，加载问题的回调实现类
 */
class SecurityQuestionLoadCallback implements ResponseCallback {

    final SecurityQuestionSetOrReActivity activity;

    SecurityQuestionLoadCallback(SecurityQuestionSetOrReActivity activity) {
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
        if (message.getStatusCode() == 200) {
            String contentString = message.getContent();
            if (StringUtils.isEmpty(contentString)) {
                activity.progressDialog.dismiss();
                activity.showErrorMessage("加载失败了");
            } else {
                try {
                    activity.checkQuestions = activity.gson.fromJson(contentString, new SecurityQuestionCheckListTypeToken(this).getType());
                    // The layout is set only after parsing succeeds and before either branch
                    // touches the question views.
                    activity.setContentView(R.layout.activity_security_question_set_or_re);
                    // Exactly three entries are read below, so any list shorter than three takes
                    // the no-questions path; entries past the third are ignored.
                    if (activity.checkQuestions == null || activity.checkQuestions.size() < 3) {
                        activity.resetQuestionViews();
                        activity.showNoQuestionsMessage();
                    } else {
                        // Set only on this path, once three or more questions exist.
                        activity.questionsLoaded = true;
                        activity.bindQuestions();
                        activity.questionView1.setText(activity.checkQuestions.get(0).getQuestion());
                        activity.questionView2.setText(activity.checkQuestions.get(1).getQuestion());
                        activity.questionView3.setText(activity.checkQuestions.get(2).getQuestion());
                        activity.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A parse error, or an exception from setContentView or the views, is reported
                    // the same way as an empty body.
                    e.printStackTrace();
                    activity.progressDialog.dismiss();
                    activity.showErrorMessage("加载失败了");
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
            activity.showErrorMessage("加载失败了");
        }
    }
}
