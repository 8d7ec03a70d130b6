/*
 * Offers an app update. show stores the download URL and opens a dialog titled with the version
 * and showing the remark. The update button opens the URL with a view intent, and the later button
 * just closes the dialog.
 */
package com.mirario.ecampuspay.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 新版本提示对话框：显示更新说明，点击更新打开下载地址
 */
public class UpdateDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private String url;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String url, String remark, String version) {
        // Stored before showing because onClick reads it on a press; a second show replaces it.
        this.url = url;
        new AlertDialog.Builder(activity).setTitle("发现新版本" + version).setMessage(remark)
                .setPositiveButton("立即更新", this).setNegativeButton("以后再说", null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button uses this listener, so which needs no check.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
