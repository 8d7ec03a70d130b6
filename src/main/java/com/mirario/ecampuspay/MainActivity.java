/*
 * Reads the saved gid into AppConfig before building the tabs. All three fragments are added once
 * to the same container, and tabs switch by show and hide, so each fragment keeps its state. The
 * static handler is replaced on every onCreate and is how other code reports a remote version.
 */
package com.mirario.ecampuspay;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mirario.ecampuspay.frame.AccountFrame;
import com.mirario.ecampuspay.frame.HomeFrame;
import com.mirario.ecampuspay.frame.MessageFrame;
import com.mirario.yau.R;

import store.IdGenerator;
import util.AppConfig;
import util.AppFiles;
import util.StringUtils;

/**
 * Launcher: hosts the home, message and account tabs. handler what=1 (obj = remote version) marks the
 * account tab when that version is newer; extra click_msg shows the message tab.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    public static Handler handler;

    private Fragment[] frames;
    private TextView[] tabs;
    private View newHint;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFiles.init(this);
        AppConfig.gid = new IdGenerator(this).getGid();
        setContentView(R.layout.activity_main);
        tabs = new TextView[] {(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_account)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        newHint = findViewById(R.id.tab_account_new);
        // If the package lookup fails, versionName stays null and the handler never shows the
        // update hint.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what=1 with a negative comparison result shows the account-tab hint; every
                // other message is ignored.
                if (msg.what == 1 && versionName != null && StringUtils.compareVersion(versionName, (String) msg.obj) < 0) {
                    newHint.setVisibility(View.VISIBLE);
                }
            }
        };
        // Indexes 0, 1 and 2 match the order of tabs, which showTab relies on to pair each tab
        // with its fragment.
        frames = new Fragment[] {new HomeFrame(), new MessageFrame(), new AccountFrame()};
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment frame : frames) {
            transaction.add(R.id.main_container, frame);
        }
        transaction.commit();
        // The click_msg extra opens the message tab (index 1) at launch; otherwise home (index 0)
        // is shown.
        showTab(getIntent().hasExtra("click_msg") ? 1 : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, a new intent with click_msg switches to the message tab;
        // without it the current tab stays.
        if (intent.hasExtra("click_msg")) {
            showTab(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Views that are not in tabs leave the page unchanged.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < frames.length; i++) {
            if (i == index) {
                transaction.show(frames[i]);
            } else {
                transaction.hide(frames[i]);
            }
            // Selected tab text is blue 0xff1e88e5 and the others grey 0xff666666; tabs and frames
            // must have equal length.
            tabs[i].setTextColor(i == index ? 0xff1e88e5 : 0xff666666);
        }
        transaction.commit();
    }
}
