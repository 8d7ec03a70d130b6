/*
 * Returning true marks Back and Search events as handled; every other key returns false and gets
 * default handling.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 吃掉返回键和搜索键，对话框只能用按钮关闭
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }

}
