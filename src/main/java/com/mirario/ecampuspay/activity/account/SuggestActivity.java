/*
 * Validates the feedback text and posts it with gid. callback sends a 401 to login and parses a
 * 200 body with Gson into a RetCodeMsgBean. Retcode "0" shows the server's message in a dialog
 * whose button goes to SuggestDismissClickListener.
 */
package com.mirario.ecampuspay.activity.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.bean.RetCodeMsgBean;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import callback.ResponseCallback;
import http.ApiResponse;
import util.AppConfig;
import util.StringUtils;

/**
 * 意见反馈：提交文字，成功后显示服务器的回复
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        contentInput = (EditText) findViewById(R.id.suggest_txt);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        if (StringUtils.isEmpty(content)) {
            contentInput.setError("请输入您的意见或建议");
            return;
        }
        // Not cancelable, so the user waits for callback to dismiss it.
        progressDialog = LoadingDialog.create(this, "正在提交...", false);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gid", AppConfig.gid));
        params.add(new BasicNameValuePair("content", content));
        httpClient.post(AppConfig.serverUrl + "/suggest/submit", params, 15, this);
    }

    @Override
    public void callback(Object obj) {
        ApiResponse message = (ApiResponse) obj;
        progressDialog.dismiss();
        if (message.getStatusCode() == 401) {
            // switchToLogin clears the device token and opens login with need_finish_to_back, so
            // this screen is shown again after login.
            switchToLogin();
            return;
        }
        // A non-200 reply, or an empty body (for which Gson returns null), ends as a generic
        // failure.
        RetCodeMsgBean bean = message.getStatusCode() == 200 ? new Gson().fromJson(message.getContent(), RetCodeMsgBean.class) : null;
        if (bean == null) {
            showSimpleMessageDialog("提交失败了，请稍后再试！");
        } else if ("0".equals(bean.getRetcode())) {
            // Not cancelable, so the success message closes only through its button.
            new AlertDialog.Builder(this).setMessage(bean.getRetmsg()).setCancelable(false)
                    .setPositiveButton("确定", new SuggestDismissClickListener(this)).show();
        } else {
            // Any other retcode shows retmsg as the error text.
            showSimpleMessageDialog(bean.getRetmsg());
        }
    }
}
