/*
 * Dialog without a title bar that shows a message in the dialog_loading layout. create builds and
 * shows it at once, returning it so the caller can dismiss it later.
 */
package com.mirario.ecampuspay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mirario.yau.R;

/** Progress dialog: a spinner and a message. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_msg)).setText(msg);
        // With false, the back key and outside touches do not dismiss it.
        setCancelable(cancelable);
    }

    /** Makes the dialog and shows it. */
    public static LoadingDialog create(Context context, String msg, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, msg, cancelable);
        dialog.show();
        return dialog;
    }
}
