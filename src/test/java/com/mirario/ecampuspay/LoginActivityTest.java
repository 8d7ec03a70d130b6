/*
 * Robolectric login tests against a CampusServer started fresh for each test with user u1: a right
 * password stores the returned card data and shows the user on the account tab, a wrong one shows
 * the server's message, empty fields are refused before any request, and an expired session leads
 * to the login screen.
 */
package com.mirario.ecampuspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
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
        // A fresh server per test, with its address in AppConfig.serverUrl, keeps sessions and
        // users from leaking between tests.
        server = new CampusServer().start();
        server.addUser("u1", "pw1", "张三");
        AppConfig.serverUrl = server.url();
        // A non-empty AppConfig.gid lets DataStore.getInstance return a store instead of null.
        AppConfig.gid = "g1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets need_finish_to_back, the extra that the last test shows screens pass when they send the
     * user to login.
     */
    private LoginActivity login(String userId, String password) {
        return login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("need_finish_to_back", true), userId, password);
    }

    private LoginActivity login(Intent intent, String userId, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_userid)).setText(userId);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The click only starts login; callers wait for its asynchronous result.
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    /** From MainActivity as a new user: the message tab's 401 opens login; back there, 我的 shows the user. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightPasswordStoresUserAndAccountTabShowsIt() {
        CampusServer.User user = server.user("u1");
        user.fields.put("balance", "12.30");
        // Opening MainActivity as a new user must lead to LoginActivity; the test waits for that
        // start request.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        String phoneGid = AppConfig.gid;
        Wait.until(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing main mimics leaving it for the login screen; it is resumed after login.
        main.pause();
        LoginActivity activity = login(intent, "u1", "pw1");
        // Login finishes the activity once the answer arrives, so isFinishing marks completion.
        Wait.until(activity::isFinishing);
        String gid = user.fields.get("gid");
        // The gid the server returns replaces the phone's own gid.
        assertNotEquals(phoneGid, gid);
        DataStore store = DataStore.getInstance(activity);
        assertEquals(gid, store.getString(CardDataKey.gid.toString()));
        // Each card field the server sent must be stored under its key name.
        for (CardDataKey key : new CardDataKey[] {CardDataKey.userid, CardDataKey.username, CardDataKey.uid,
                CardDataKey.secretkey, CardDataKey.rsapbulic, CardDataKey.schoolcode, CardDataKey.phone}) {
            assertEquals(user.fields.get(key.toString()), store.getString(key.toString()));
        }
        assertEquals(user.fields.get("deviceToken"), store.getString(AppDataKey.deviceToken.toString()));
        // Finishing without starting another screen returns the user to MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        main.resume();
        TextView balance = main.get().findViewById(R.id.account_balance);
        // Back on MainActivity, the account tab fills in asynchronously, so the test waits for the
        // server's 12.30.
        Wait.until(() -> "12.30".equals(balance.getText().toString()));
        assertEquals("张三", ((TextView) main.get().findViewById(R.id.account_username)).getText().toString());
        assertEquals("u1", ((TextView) main.get().findViewById(R.id.account_userid)).getText().toString());
        // IdGenerator reads app-wide preferences, so its returning the new gid shows that login
        // stored the gid there.
        AppConfig.gid = null;
        assertEquals(gid, new IdGenerator(activity).getGid());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity activity = login("u1", "bad");
        // The error dialog appears after the server answers, so the test waits for it.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // A failed login leaves userid unset in the g1 store.
        assertNull(DataStore.getInstance(activity).getString(CardDataKey.userid.toString()));
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity activity = login("", "pw1");
        // An empty id sets a field error; an empty password then does the same.
        assertNotNull(((EditText) activity.findViewById(R.id.login_userid)).getError());
        ((EditText) activity.findViewById(R.id.login_userid)).setText("u1");
        ((EditText) activity.findViewById(R.id.login_password)).setText("");
        activity.findViewById(R.id.login_btn).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        // No dialog and no server session show that no request was sent.
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void expiredLoginOpensLoginScreen() {
        // A token is stored without any login on this server; sending the pickup request with it
        // must bring up the login screen.
        DataStore.getInstance(RuntimeEnvironment.getApplication()).putString(AppDataKey.deviceToken.toString(), "t");
        Activity activity = Robolectric.buildActivity(PickupCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.lostno_txt)).setText("2020001");
        ((EditText) activity.findViewById(R.id.pickerphone_txt)).setText("13800000000");
        activity.findViewById(R.id.sendBtn).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_finish_to_back", false));
        // The stale token is removed from the store.
        assertNull(DataStore.getInstance(activity).getString(AppDataKey.deviceToken.toString()));
    }
}
