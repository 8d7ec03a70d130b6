/*
 * Shows the installed version name, opens feedback, or posts an update check whose reply goes to
 * an AboutUpdateCallback holding this activity. destroyed becomes true in onDestroy for code that
 * outlives the screen.
 */
package com.mirario.ecampuspay.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import util.AppConfig;

/**
 * 关于：显示版本号，检查更新，意见反馈
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    boolean destroyed = false;
    String localVersionName;
    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // If the lookup fails, localVersionName stays null and the label reads "当前版本 null".
            localVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.app_version)).setText("当前版本 " + localVersionName);
        versionView = (TextView) findViewById(R.id.check_version);
        findViewById(R.id.check_lay).setOnClickListener(this);
        findViewById(R.id.feedback_lay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the feedback row is handled as the check-update row.
        if (v.getId() == R.id.feedback_lay) {
            startActivity(new Intent(this, SuggestActivity.class));
        } else {
            // Cancelable, so the user can dismiss the dialog while the check runs.
            progressDialog = LoadingDialog.create(this, "正在检查更新...", true);
            httpClient.post(AppConfig.serverUrl + "/app/checkupdate", null, 15, new AboutUpdateCallback(this));
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
