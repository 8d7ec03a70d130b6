/*
 * Keeps a context and a cancel flag for a loading dialog. show and dismiss only post tasks that
 * receive this holder to a main-looper Handler, so callers on any thread reach the dialog on the
 * UI thread.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载对话框：show()/dismiss() 可在任意线程调用，在主线程上显示或关闭同一个对话框
 */
public class DialogHolder {

    final Context context;
    final boolean cancelable;
    LoadingDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DialogHolder(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show() {
        handler.post(new DialogShowTask(this));
    }

    public void dismiss() {
        handler.post(new DialogDismissTask(this));
    }

    class LoadingDialog extends Dialog {

        LoadingDialog(Context context) {
            super(context);
            // Runs before setContentView, because Android requires window features to be requested
            // before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new ProgressBar(context));
        }
    }

}
