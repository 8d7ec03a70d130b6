/*
 * Calls JiGuangMessageReceiver.onReceive directly with push intents whose action starts with
 * cn.jpush.android.intent. and whose extras carry a message id, a text and a JSON extra. A
 * received message must be stored in MessageService's message table and posted to the static
 * handlers of MessageFrame and QRCodeActivity; an opened notification must start the activity
 * chosen by the extra's msg_type.
 */
package com.mirario.ecampuspay.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirario.ecampuspay.MainActivity;
import com.mirario.ecampuspay.activity.home.CodePaySuccessActivity;
import com.mirario.ecampuspay.activity.home.PayBillActivity;
import com.mirario.ecampuspay.activity.home.QRCodeActivity;
import com.mirario.ecampuspay.activity.home.SubsidyActivity;
import com.mirario.ecampuspay.activity.message.CardFoundMsgAcitivity;
import com.mirario.ecampuspay.activity.message.CardPickupMsgAcitivity;
import com.mirario.ecampuspay.activity.payment.PayMentDetailActivity;
import com.mirario.ecampuspay.frame.MessageFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class JiGuangMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String action, String extra) {
        new JiGuangMessageReceiver().onReceive(app, new Intent("cn.jpush.android.intent." + action)
                .putExtra("cn.jpush.android.MSG_ID", "m1").putExtra("cn.jpush.android.MESSAGE", "hi").putExtra("cn.jpush.android.EXTRA", extra));
    }

    /**
     * The handler runs on the main looper, so posted messages are recorded only when the test
     * idles it; each is kept as what:obj.
     */
    private static Handler recorder(final List<String> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.obj);
            }
        };
    }

    @Test
    public void receivedPushIsStoredAndRefreshesTheTab() {
        AppConfig.gid = "g1";
        List<String> tab = new ArrayList<>();
        List<String> code = new ArrayList<>();
        // Swapping recorders in for the static handlers captures what the receiver posts to each
        // screen.
        MessageFrame.handler = recorder(tab);
        QRCodeActivity.handler = recorder(code);
        String extra = "{\"msg_type\":\"epay_pos_scan_code_pay\",\"amount\":\"12.00\"}";
        receive("MESSAGE_RECEIVED", extra);
        shadowOf(Looper.getMainLooper()).idle();
        // MessageFrame gets what 1 with the message id; the scan-code-pay msg_type also sends what
        // 1 with the amount to the QR screen.
        assertEquals(Arrays.asList("1:m1"), tab);
        assertEquals(Arrays.asList("1:12.00"), code);
        Cursor c = MessageService.getInstance(app).getReadableDatabase().rawQuery("SELECT msgid, content, extra FROM message", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("m1 hi " + extra, c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        // AppRegister has no assertion here: the test only needs onReceive to return without
        // throwing.
        new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Test
    public void openedNotificationOpensTheScreenOfItsType() {
        // Each case holds the extra JSON, the expected activity, the intent extra to read and its
        // expected value; a null key skips the extra check, and a null extra JSON falls back to
        // MainActivity with click_msg.
        Object[][] cases = {
                {"{\"msg_type\":\"epay_bill_pay\",\"feeno\":\"F1\"}", PayBillActivity.class, "feeno", "F1"},
                {"{\"msg_type\":\"ykt_card_loss\",\"msg_id\":\"7\"}", CardFoundMsgAcitivity.class, "msgid", "7"},
                {"{\"msg_type\":\"ykt_card_pick\",\"msg_id\":\"8\"}", CardPickupMsgAcitivity.class, "msgid", "8"},
                {"{\"msg_type\":\"subsidy_notget\"}", SubsidyActivity.class, null, null},
                {"{\"msg_type\":\"epay_pos_online_pay\",\"refno\":\"R1\"}", PayMentDetailActivity.class, "refno", "R1"},
                {"{\"msg_type\":\"epay_pos_scan_code_pay\",\"amount\":\"3.50\"}", CodePaySuccessActivity.class, "amount", "3.50"},
                {null, MainActivity.class, "click_msg", "clicked"}};
        for (Object[] k : cases) {
            receive("NOTIFICATION_OPENED", (String) k[0]);
            List<Intent> started = new ArrayList<>();
            // Drains every intent this case started so none leaks into the next case; inserting
            // each at the front reverses the order they are returned in, and the assertions use
            // the one that ends up first.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, i);
            }
            Intent first = started.get(0);
            assertEquals(((Class<?>) k[1]).getName(), first.getComponent().getClassName());
            assertEquals(k[3], k[2] == null ? null : first.getStringExtra((String) k[2]));
        }
    }
}
