/*
 * Robolectric tests cover the virtual card screen, card opening through the wallet service and the
 * found-card report, each with user u1 logged in on a CampusServer started per test. The session
 * is keyed by the gid that IdGenerator yields for the app, and AppConfig.gid is set to that same
 * value. The wallet helper installs the wallet package and routes bindService to an
 * HwWalletPassService created in the test process, whose cards and tokens maps record what the
 * opening flow did. Opening outcomes are checked through log lines under the PhoneCardOpenActivity
 * tag, and report outcomes through server.reports and the latest dialog.
 */
package com.mirario.ecampuspay.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.wallet.hmspass.service.HwWalletPassService;
import com.huawei.wallet.hmspass.service.WalletPassApiResponse;
import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.service.HostCardService;
import com.mirario.yau.R;

import campusserver.CampusServer;
import huawei.wallet.WalletPassClient;
import keys.KeyValueKeys.CardDataKey;
import keys.KeyValueKeys.CardPropKey;
import store.DataStore;
import store.IdGenerator;
import support.Wait;
import util.AppConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Virtual card, card opening in the wallet stand-in and the found-card report, logged in as u1. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    private CampusServer server;
    private Application app;

    @Before
    public void login() throws Exception {
        server = new CampusServer().start();
        AppConfig.serverUrl = server.url();
        server.addUser("u1", "pw", "张三");
        app = RuntimeEnvironment.getApplication();
        // Setting AppConfig.gid from IdGenerator and keying the session by it keeps both sources
        // of the gid in agreement.
        AppConfig.gid = new IdGenerator(app).getGid();
        server.sessions.put(AppConfig.gid, "u1");
        DataStore.getInstance(app).putString(CardDataKey.userid.toString(), "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void virtualCardShowsDefaultsThenServerValues() {
        PhoneCardActivity a = Robolectric.buildActivity(PhoneCardActivity.class).setup().get();
        // Robolectric reports no host card emulation feature by default, so the screen shows the
        // unsupported toast and starts no service.
        assertEquals("该设备不支持虚拟校园卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedService());
        // Waits for the server values (limits 200 and 500) to replace the defaults that the
        // expired-login test checks.
        Wait.until(() -> text(a, R.id.oncelimit).contains("200"));
        assertEquals("日累计消费限额 500元 ", text(a, R.id.daylimit));
        assertEquals("姓名：张三", text(a, R.id.card_name));
        assertEquals("学生", text(a, R.id.card_usertype));
        // The college from the server is also stored under CardPropKey.schoolcollege.
        assertEquals("信息学院", DataStore.getInstance(app).getString(CardPropKey.schoolcollege.toString()));
        a.findViewById(R.id.addvirturecard).performClick();
        assertEquals(PhoneCardOpenActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hceStartsCardServiceAndExpiredLoginKeepsDefaults() {
        // With the host card emulation feature reported, the screen is expected to start
        // HostCardService.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        server.sessions.clear();
        PhoneCardActivity a = Robolectric.buildActivity(PhoneCardActivity.class).setup().get();
        assertEquals(HostCardService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // On an expired login the screen keeps its defaults, shown with one decimal, as in 30.0
        // and 50.0.
        assertEquals("单次消费限额 30.0元 ", text(a, R.id.oncelimit));
        assertEquals("日累计消费限额 50.0元 ", text(a, R.id.daylimit));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(a, HostCardService.class);
        // Listing HostCardService as running makes a second screen skip starting it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        PhoneCardActivity again = Robolectric.buildActivity(PhoneCardActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedService());
    }

    /**
     * Reads a private static String of WalletPassClient by reflection, so the test binds with
     * exactly the package and action that the client uses.
     */
    private static String constant(String name) throws Exception {
        Field f = WalletPassClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Installs the wallet app and lets bindService reach its service, as for another app. */
    private HwWalletPassService wallet() throws Exception {
        String pkg = constant("PACKAGE_NAME");
        Intent intent = new Intent(constant("ACTION_CALL_AIDL_SERVICE")).setPackage(pkg);
        HwWalletPassService service = Robolectric.setupService(HwWalletPassService.class);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers the service's binder for the intent, so bindService from the client connects
        // to the service in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, HwWalletPassService.class.getName()), service.onBind(intent));
        return service;
    }

    private static PhoneCardOpenActivity openCard() {
        PhoneCardOpenActivity a = Robolectric.buildActivity(PhoneCardOpenActivity.class).setup().get();
        a.findViewById(R.id.next_step).performClick();
        // Opening is finished once the progress dialog is hidden, whether it succeeded or stopped
        // early.
        Wait.until(() -> !a.progressDialog.isShowing());
        return a;
    }

    private static boolean logged(String text) {
        // Matches log messages by prefix, so callers can pass just the start of a message.
        return ShadowLog.getLogsForTag("PhoneCardOpenActivity").stream().anyMatch(l -> l.msg.startsWith(text));
    }

    @Test
    public void openingRunsWalletStepsAndWritesCardOnce() throws Exception {
        AppConfig.signUrl = server.url() + "/walletapi/wallet/sign";
        HwWalletPassService wallet = wallet();
        openCard();
        // The wallet records passes keyed by pass type; the stored card text must carry
        // "YKTTEST01".
        String card = wallet.cards.get(PhoneCardOpenActivity.PASS_TYPE);
        assertTrue(card.contains("YKTTEST01"));
        String token = wallet.tokens.get(PhoneCardOpenActivity.PASS_TYPE);
        ShadowLog.clear();
        // A second opening must stop at the check because the pass already exists, leave the token
        // unchanged and never log "add pass".
        openCard();
        assertTrue(logged("check fail"));
        assertEquals(token, wallet.tokens.get(PhoneCardOpenActivity.PASS_TYPE));
        assertTrue(!logged("add pass"));
    }

    @Test
    public void openingStopsWhenNoSignComes() throws Exception {
        // Points signing at a path the server does not serve, so no signature comes back.
        AppConfig.signUrl = server.url() + "/nosuch";
        HwWalletPassService wallet = wallet();
        openCard();
        assertTrue(logged("get cardsec fail"));
        // A token is still obtained before signing fails, but the flow must stop before "sign2"
        // and write no card.
        assertTrue(wallet.tokens.containsKey(PhoneCardOpenActivity.PASS_TYPE));
        assertTrue(!logged("sign2"));
        assertTrue(wallet.cards.isEmpty());
    }

    @Test
    public void openingWithoutWalletStopsAtCheckAndBackCloses() throws Exception {
        // With no wallet installed, the check fails with code 9 and its install message.
        PhoneCardOpenActivity a = openCard();
        assertTrue(logged("check fail,retcode=9,retmsg=Please install wallet app"));
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void openingStopsWhenWalletServiceDoesNotBind() throws Exception {
        wallet();
        // The wallet is installed but its action cannot be bound, which must give code 9 with the
        // bind failure message.
        shadowOf(app).declareActionUnbindable(constant("ACTION_CALL_AIDL_SERVICE"));
        openCard();
        assertTrue(logged("check fail,retcode=9,retmsg=bind HmsPass service failed"));
    }

    @Test
    public void walletClientBindsAgainAfterDisconnect() throws Exception {
        wallet();
        // Without that callback the client gets no notice that it was unbound and must bind again
        // on its own next call.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
        WalletPassClient client = new WalletPassClient(app);
        for (int i = 0; i < 2; i++) {
            // Each round runs canAddPass on its own thread and polls until it is done; code "0"
            // with exactly one bound connection in both rounds shows the client binds anew after
            // disconnect without leaving the old connection bound.
            FutureTask<WalletPassApiResponse> call = new FutureTask<>(() -> client.canAddPass("", PhoneCardOpenActivity.PASS_TYPE));
            new Thread(call).start();
            Wait.until(call::isDone);
            assertEquals("0", call.get().a());
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
            client.disconnectHmsPassService();
        }
    }

    private PickupCardActivity pickup(String no, String phone) {
        PickupCardActivity a = Robolectric.buildActivity(PickupCardActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.lostno_txt)).setText(no);
        ((EditText) a.findViewById(R.id.lostname_txt)).setText("李四");
        ((EditText) a.findViewById(R.id.pickerphone_txt)).setText(phone);
        ((EditText) a.findViewById(R.id.pickerwords_txt)).setText("在食堂");
        // The helper fills all four fields, with the card number and phone given by the caller,
        // and submits at once.
        a.findViewById(R.id.sendBtn).performClick();
        return a;
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void foundCardFormChecksThenReports() {
        PickupCardActivity a = pickup("", "13800000000");
        // An empty card number sets an error on its field; an empty phone sets one on the phone
        // field and shows no dialog.
        assertEquals("请填写失卡者的学工号", ((EditText) a.findViewById(R.id.lostno_txt)).getError().toString());
        a = pickup("2020001", "");
        assertEquals("您的电话对于失卡者非常重要!", ((EditText) a.findViewById(R.id.pickerphone_txt)).getError().toString());
        assertNull(dialogMessage());
        a = pickup("2020001", "13800000000");
        Wait.until(() -> dialogMessage() != null);
        assertEquals(1, server.reports.size());
        Map<String, String> r = server.reports.get(0);
        // The server records the card number, the phone and the logged-in user id under these
        // keys.
        assertEquals("2020001 13800000000 u1", String.join(" ", r.get("stuempno"), r.get("phone"), r.get("userid")));
        assertEquals("提交成功，感谢您的帮助！", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(a::isFinishing);
    }

    @Test
    public void foundCardOffline() {
        // With no active network the screen must show the offline dialog and send no report.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pickup("2020001", "13800000000");
        assertEquals("网络无法连接", dialogMessage());
        assertTrue(server.reports.isEmpty());
    }
}
