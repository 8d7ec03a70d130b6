package com.mirario.ecampuspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mirario.ecampuspay.view.LoadingDialog;

import keys.KeyValueKeys.AppDataKey;
import network.HttpClient;
import store.DataStore;
import util.AppFiles;

/** Base of the app's screens: the user's store, the HTTP client, a progress dialog and shared dialogs. */
public class BaseActivity extends Activity {

    public DataStore keyValueMapDao;
    public HttpClient httpClient;
    public LoadingDialog progressDialog;
    public String gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFiles.init(this);
        keyValueMapDao = DataStore.getInstance(this);
        httpClient = HttpClient.getInstance();
    }

    public void showSimpleMessageDialog(String msg) {
        // A null listener just closes the dialog.
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** The login expired: clears the device token and opens the login screen, which comes back here. */
    public void switchToLogin() {
        DataStore store = DataStore.getInstance(this);
        // The device token is cleared before the login screen opens, so the old login is not
        // reused.
        if (store != null) {
            store.putString(AppDataKey.deviceToken.toString(), null);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // Tells LoginActivity to finish after login, returning to this screen instead of starting
        // MainActivity.
        intent.putExtra("need_finish_to_back", true);
        startActivity(intent);
    }
}
