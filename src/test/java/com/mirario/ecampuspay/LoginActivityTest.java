package com.mirario.ecampuspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import campusserver.CampusServer;
import com.mirario.ecampuspay.activity.home.PickupCardActivity;
import com.mirario.yau.R;

import keys.KeyValueKeys.AppDataKey;
import keys.KeyValueKeys.CardDataKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import store.DataStore;
import store.IdGenerator;
import support.Wait;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CampusServer server;

    @Before
    public void setUp() throws Exception {
        server = new CampusServer().start();
        server.addUser("u1", "pw1", "张三");
        AppConfig.serverUrl = server.url();
        AppConfig.gid = "g1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity login(String userId, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("need_finish_to_back", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_userid)).setText(userId);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresUserAndGoesBack() {
        LoginActivity activity = login("u1", "pw1");
        Wait.until(activity::isFinishing);
        DataStore store = DataStore.getInstance(activity);
        assertEquals("g1", store.getString(CardDataKey.gid.toString()));
        CampusServer.User user = server.user("u1");
        for (CardDataKey key : new CardDataKey[] {CardDataKey.userid, CardDataKey.username, CardDataKey.uid,
                CardDataKey.secretkey, CardDataKey.rsapbulic, CardDataKey.schoolcode, CardDataKey.phone}) {
            assertEquals(user.fields.get(key.toString()), store.getString(key.toString()));
        }
        assertEquals(user.fields.get("deviceToken"), store.getString(AppDataKey.deviceToken.toString()));
        AppConfig.gid = null;
        assertEquals("g1", new IdGenerator(activity).getGid());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = login("u1", "bad");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertNull(DataStore.getInstance(activity).getString(CardDataKey.userid.toString()));
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity activity = login("", "pw1");
        assertNotNull(((EditText) activity.findViewById(R.id.login_userid)).getError());
        ((EditText) activity.findViewById(R.id.login_userid)).setText("u1");
        ((EditText) activity.findViewById(R.id.login_password)).setText("");
        activity.findViewById(R.id.login_btn).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void expiredLoginOpensLoginScreen() {
        DataStore.getInstance(RuntimeEnvironment.getApplication()).putString(AppDataKey.deviceToken.toString(), "t");
        Activity activity = Robolectric.buildActivity(PickupCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.lostno_txt)).setText("2020001");
        ((EditText) activity.findViewById(R.id.pickerphone_txt)).setText("13800000000");
        activity.findViewById(R.id.sendBtn).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_finish_to_back", false));
        assertNull(DataStore.getInstance(activity).getString(AppDataKey.deviceToken.toString()));
    }
}
