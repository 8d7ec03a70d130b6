/*
 * Validates the form and posts the credentials to the login endpoint. callback gets the reply on
 * the main thread and calls loggedIn only for a 200 reply whose retcode is "0". loggedIn switches
 * the global gid and then reopens the store before writing card fields and the device token.
 */
package com.mirario.ecampuspay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import callback.ResponseCallback;
import http.ApiResponse;
import keys.KeyValueKeys.AppDataKey;
import keys.KeyValueKeys.CardDataKey;
import store.DataStore;
import store.IdGenerator;
import util.AppConfig;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login: sends user id and password with the current gid; on success stores the returned user in the
 * store of the returned gid and saves that gid. With need_finish_to_back it returns to the screen that
 * sent the user here, else it opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private EditText userIdEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userIdEdit = (EditText) findViewById(R.id.login_userid);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // User id is trimmed but the password is not, so spaces in a password are sent as typed.
        String userId = userIdEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(userId)) {
            userIdEdit.setError("请输入学工号");
            userIdEdit.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            passwordEdit.setError("请输入密码");
            passwordEdit.requestFocus();
            return;
        }
        // Assigned before posting so callback can dismiss it; it is not cancelable, so the user
        // waits for the reply.
        progressDialog = LoadingDialog.create(this, "正在登录...", false);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userId));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("gid", AppConfig.gid));
        httpClient.post(AppConfig.serverUrl + "/login", params, 15, this);
    }

    @Override
    public void callback(Object obj) {
        progressDialog.dismiss();
        ApiResponse response = (ApiResponse) obj;
        // Status 0 is treated as a timeout and any other non-200 status as a failure; only a 200
        // body is parsed.
        if (response.getStatusCode() == 0) {
            showSimpleMessageDialog("登录超时了，请稍后再试！");
        } else if (response.getStatusCode() != 200) {
            showSimpleMessageDialog("登录失败了，请稍后再试！");
        } else {
            try {
                JSONObject json = new JSONObject(response.getContent());
                // Any retcode other than "0" shows the server's retmsg as is.
                if ("0".equals(json.optString("retcode"))) {
                    loggedIn(json);
                } else {
                    showSimpleMessageDialog(json.optString("retmsg"));
                }
            } catch (JSONException e) {
                showSimpleMessageDialog("登录失败了，请稍后再试！");
            }
        }
    }

    private void loggedIn(JSONObject json) throws JSONException {
        // The order matters: gid is set and saved before the store is fetched again with true, so
        // the writes below go to the returned gid's store.
        AppConfig.gid = json.getString("gid");
        new IdGenerator(this).setGid(AppConfig.gid);
        keyValueMapDao = DataStore.getInstance(this, true);
        // Only CardDataKey names present in the reply are written; absent keys keep whatever the
        // store already holds.
        for (CardDataKey key : CardDataKey.values()) {
            if (json.has(key.toString())) {
                keyValueMapDao.putString(key.toString(), json.getString(key.toString()));
            }
        }
        // optString with a null default stores null when the reply has no deviceToken.
        keyValueMapDao.putString(AppDataKey.deviceToken.toString(), json.optString("deviceToken", null));
        if (!getIntent().getBooleanExtra("need_finish_to_back", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishes in both cases, so with need_finish_to_back the previous screen resumes.
        finish();
    }
}
