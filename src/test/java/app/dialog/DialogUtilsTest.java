/*
 * Robolectric tests of DialogUtils.showDialog and DialogHolder: title, message and button texts,
 * listener calls, back not closing the dialog, buttons hidden for empty text or no listener, and a
 * holder shown twice still showing one dialog that dismiss closes.
 */
package app.dialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * One started activity hosts every dialog in the class.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void showDialogButtonsCallTheirListenersAndBackKeyIsTaken() {
        // clicks[0] counts the negative (取消) listener and clicks[1] the positive (确定) one.
        int[] clicks = new int[2];
        AlertDialog dialog = (AlertDialog) DialogUtils.showDialog(activity, "标题", "内容",
                "取消", (d, which) -> clicks[0]++, "确定", (d, which) -> clicks[1]++);
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("内容", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(BUTTON_NEGATIVE).getText().toString());

        // release of a tracked back press: would cancel a plain dialog
        dialog.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK),
                KeyEvent.FLAG_TRACKING));
        // Still showing means the dialog ignores back.
        assertTrue(dialog.isShowing());

        dialog.getButton(BUTTON_POSITIVE).performClick();
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        // Draining the main looper runs any posted click or dismiss work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {1, 1}, clicks);
        // Each listener ran once, and the dialog is gone after the clicks.
        assertFalse(dialog.isShowing());

        // empty text or no listener: no button
        AlertDialog bare = (AlertDialog) DialogUtils.showDialog(activity, "t", "m",
                "", (d, which) -> { }, "确定", null);
        // The negative button is hidden for its empty text, the positive one for its null
        // listener.
        assertEquals(View.GONE, bare.getButton(BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, bare.getButton(BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void holderShowsOneLoadingDialogAndDismissesIt() {
        DialogHolder holder = new DialogHolder(activity, false);
        holder.show();
        // The second show must not add another dialog, as the shown count below checks.
        holder.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        holder.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal takes effect only after the looper runs.
        assertFalse(shown.isShowing());
    }
}
