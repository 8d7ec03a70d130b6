/*
 * Builds and shows a confirmation AlertDialog with up to two buttons. showDialog has
 * createDialogBuilder fill in the buttons, then sets the title and message, turns off closing by
 * outside touch, attaches a DialogKeyListener and shows the dialog. The dialog is returned even
 * when show() throws, because that failure is only logged.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import logging.Logger;

public class DialogUtils {

    /**
     * Computed once, when the class loads, from the running platform's SDK level.
     */
    @SuppressWarnings("deprecation")
    private static boolean honeycombOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

    public static Dialog showDialog(Context context, String title, String message, String leftButtonText,
            DialogInterface.OnClickListener leftButtonClickListener, String rightButtonText,
            DialogInterface.OnClickListener rightButtonClickListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, title, leftButtonText, leftButtonClickListener,
                rightButtonText, rightButtonClickListener);

        builder.setTitle(title);
        builder.setMessage(message);

        Dialog result = builder.create();
        // Tapping outside the dialog will not close it.
        result.setCanceledOnTouchOutside(false);
        result.setOnKeyListener(new DialogKeyListener());

        // show() can throw, for example when the context's window is no longer valid; the error is
        // logged and the dialog is still returned to the caller, which may then hold a dialog that
        // never appeared.
        try {
            result.show();
        } catch (Throwable e) {
            Logger.error("", e);
        }

        return result;

    }

    private static AlertDialog.Builder createDialogBuilder(Context context, String title, String leftButtonText,
            DialogInterface.OnClickListener leftButtonClickListener, String rightButtonText,
            DialogInterface.OnClickListener rightButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Chooses which slot each button goes in. On Honeycomb and later the right text becomes
        // the positive button and the left text the negative one; on older versions this is
        // swapped. Example: left "Cancel", right "OK" gives OK as positive on API 11+, but Cancel
        // as positive before that.
        if (honeycombOrLater) {
            // A button is added only when it has both non-empty text and a listener; otherwise its
            // slot stays empty, so passing null listeners gives a dialog without buttons.
            if (!TextUtils.isEmpty(rightButtonText) && rightButtonClickListener != null) {
                builder.setPositiveButton(rightButtonText, rightButtonClickListener);
            }

            if (!TextUtils.isEmpty(leftButtonText) && leftButtonClickListener != null) {
                builder.setNegativeButton(leftButtonText, leftButtonClickListener);
            }
        } else {
            if (!TextUtils.isEmpty(leftButtonText) && leftButtonClickListener != null) {
                builder.setPositiveButton(leftButtonText, leftButtonClickListener);
            }

            if (!TextUtils.isEmpty(rightButtonText) && rightButtonClickListener != null) {
                builder.setNegativeButton(rightButtonText, rightButtonClickListener);
            }
        }

        return builder;
    }

}
