/*
 * Robolectric tests drive the account screens (version check, feedback, user info, web page and
 * security questions) against a CampusServer started on a local port for each test. setUp points
 * AppConfig.serverUrl at it, registers user u1 with a session under gid g1 and stores u1 as the
 * user id in DataStore. Each test clicks views, polls with Wait.until until background requests
 * land, and then reads the latest AlertDialog, the started intents or the state the server
 * recorded. Clearing server.sessions is how a test makes the login count as expired, and tearDown
 * stops the server so no state carries into the next test.
 */
package com.mirario.ecampuspay.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.MainActivity;
import com.mirario.yau.R;

import campusserver.CampusServer;
import http.ApiResponse;
import keys.KeyValueKeys.AppDataKey;
import keys.KeyValueKeys.CardDataKey;
import store.DataStore;
import support.Wait;
import util.AppConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account pages against the campus server stand-in: about, feedback, user info, web page, security questions. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private CampusServer server;
    private DataStore store;

    @Before
    public void setUp() throws Exception {
        server = new CampusServer().start();
        // AppConfig fields are static, so every setUp overwrites them; a test that points
        // serverUrl elsewhere partway through relies on this reset for the tests that follow.
        AppConfig.serverUrl = server.url();
        AppConfig.gid = "g1";
        server.addUser("u1", "pw", "张三");
        // Maps gid g1 to u1 so requests that carry g1 count as logged in; tests clear this map to
        // get the expired-login path.
        server.sessions.put("g1", "u1");
        store = DataStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString(CardDataKey.userid.toString(), "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        // Returns null while no dialog has been shown yet, so Wait.until conditions can poll it
        // safely before the dialog exists.
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static void press() {
        // Idling the main looper after the click runs the work the button handler posted before
        // the caller asserts on it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitStarted(Activity activity, Class<?> screen) {
        // Polls because the screen starts the new activity only after its background request
        // returns; peek leaves the intent queued so that the assertion can consume it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void answer(SecurityQuestionSetOrReActivity activity, String... answers) {
        // Callers must pass at least three answers, and only the first three are used, one for
        // each answer field in order.
        int[] ids = {R.id.answer1_txt, R.id.answer2_txt, R.id.answer3_txt};
        for (int i = 0; i < 3; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(answers[i]);
        }
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void aboutOffersOnlyNewerVersionsAndSaysTimeout() {
        List<Object> told = new ArrayList<>();
        // Swaps the static MainActivity.handler so that anything the about screen posts there is
        // recorded; the wait below expects the remote version string among the collected msg.obj
        // values.
        MainActivity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.obj);
            }
        };
        server.setUpdate("1.10", "http://dl/app.apk", "修复问题");
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // Local "1.9" against remote "1.10" must count as older, which only holds when versions
        // are compared part by part as numbers (10 > 9); compared as plain strings, "1.10" sorts
        // before "1.9".
        about.localVersionName = "1.9";
        about.findViewById(R.id.check_lay).performClick();
        Wait.until(() -> "新版本1.10".equals(about.versionView.getText().toString()) && told.contains("1.10"));
        assertEquals("修复问题", message());
        assertEquals("1.10", store.getString(AppDataKey.remoteVersion.toString()));
        // The positive button of the update dialog is expected to open the download URL with
        // ACTION_VIEW.
        press();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://dl/app.apk", open.getDataString());

        // Remote now equals local, so no offer is made and the label reads as up to date.
        server.setUpdate("1.9", null, "");
        about.findViewById(R.id.check_lay).performClick();
        Wait.until(() -> "已是最新版".equals(about.versionView.getText().toString()));

        // Nothing listens on port 1 here, so the request fails; the test expects this failure to
        // show the same timeout message.
        AppConfig.serverUrl = "http://127.0.0.1:1";
        about.findViewById(R.id.check_lay).performClick();
        Wait.until(() -> "请求超时了，请稍后再试！".equals(message()));
        about.findViewById(R.id.feedback_lay).performClick();
        assertEquals(SuggestActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackRefusesEmptyTextThenSendsAndCloses() {
        SuggestActivity suggest = Robolectric.setupActivity(SuggestActivity.class);
        EditText text = suggest.findViewById(R.id.suggest_txt);
        suggest.findViewById(R.id.send_btn).performClick();
        // An empty submit only sets an error on the field and sends nothing; the later size check
        // of exactly one feedback entry depends on this.
        assertNotNull(text.getError());
        text.setText("食堂太挤");
        suggest.findViewById(R.id.send_btn).performClick();
        Wait.until(() -> "提交成功".equals(message()));
        assertEquals(1, server.feedback.size());
        assertEquals("食堂太挤", server.feedback.get(0).get("content"));
        press();
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void userInfoShowsStoredValuesThenServerChangesOrLogin() {
        store.putString(CardDataKey.username.toString(), "旧名");
        // With no session, the screen must start LoginActivity but still show the name already
        // held in DataStore.
        server.sessions.clear();
        UserInforActivity expired = Robolectric.setupActivity(UserInforActivity.class);
        waitStarted(expired, LoginActivity.class);
        assertEquals("旧名", expired.accnameView.getText().toString());

        server.sessions.put("g1", "u1");
        // An empty mobile value is expected to be shown as the unbound text, and the college value
        // is not set here, so it comes from what addUser gives the user.
        server.user("u1").fields.put("mobile", "");
        UserInforActivity info = Robolectric.setupActivity(UserInforActivity.class);
        Wait.until(() -> "张三".equals(info.accnameView.getText().toString()));
        // The name from the server replaces "旧名" in DataStore as well as on screen.
        assertEquals("张三", store.getString(CardDataKey.username.toString()));
        assertEquals("信息学院", info.collegeView.getText().toString());
        assertEquals("未绑定", info.mobileView.getText().toString());
    }

    @Test
    public void webPageLoadsAccountAddressAndDropsAnswerAfterCancel() throws Exception {
        WebviewActivity web = Robolectric.setupActivity(WebviewActivity.class);
        // The expected address is the server URL plus "/h5/" plus the stored user id u1.
        Wait.until(() -> (server.url() + "/h5/u1").equals(shadowOf(web.webView).getLastLoadedUrl()));

        // The socket is bound but never accepts, so the address request stays pending while the
        // dialog is cancelled; try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppConfig.serverUrl = "http://127.0.0.1:" + silent.getLocalPort();
            WebviewActivity late = Robolectric.setupActivity(WebviewActivity.class);
            late.progressDialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // Delivers a successful reply by hand after the cancel; no URL may be loaded from it.
            new WebviewAccountLoadCallback(late).callback(new ApiResponse(200, "{\"wanxiaoh5\":\"http://late/\"}"));
            assertNull(shadowOf(late.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void securityQuestionsVerifyThenSaveNewOnes() {
        // Arguments come in (question id, answer) pairs for the three questions.
        server.setQuestions("u1", "1", "a", "2", "b", "3", "c");
        SecurityQuestionCheckOrReActivity check = Robolectric.setupActivity(SecurityQuestionCheckOrReActivity.class);
        Wait.until(() -> check.questionsLoaded);
        assertEquals("您父亲的姓名是？", check.questionView2.getText().toString());
        // Only the third answer is wrong, which must give the error dialog and keep the screen
        // open.
        answer(check, "a", "b", "x");
        Wait.until(() -> "答案不正确".equals(message()));
        answer(check, "a", "b", "c");
        Wait.until(check::isFinishing);
        Intent next = shadowOf(check).getNextStartedActivity();
        // Success finishes the check and starts the same class again with setNewQue set, which the
        // next step uses as set mode.
        assertTrue(next.getBooleanExtra("setNewQue", false));

        SecurityQuestionCheckOrReActivity set = Robolectric.buildActivity(SecurityQuestionCheckOrReActivity.class, next).setup().get();
        // Captions arrive asynchronously, so the pickers are not opened until they are present.
        Wait.until(() -> set.questionCaptions != null);
        TextView[] views = {set.questionView1, set.questionView2, set.questionView3};
        for (int i = 0; i < 3; i++) {
            views[i].performClick();
            // View i picks list item i + 2; the stored id is item index plus one, so the third
            // view picks item 4 and saves id "5".
            shadowOf(dialog()).clickOnItem(i + 2);
        }
        assertEquals("您最喜欢的老师是？", set.questionView3.getText().toString());
        answer(set, "x", "y", "z");
        Wait.until(() -> "密保问题设置完成，请您牢记您的答案！".equals(message()));
        // Each stored entry holds the question id at index 0 and the answer at index 1.
        assertEquals("5", server.user("u1").questions.get(2)[0]);
        assertEquals("z", server.user("u1").questions.get(2)[1]);
        press();
        // After the completion dialog is confirmed, set mode returns result code 1.
        assertEquals(1, shadowOf(set).getResultCode());
    }

    @Test
    public void securityQuestionsNoneSetOffersSettingAndExpiredOpensLogin() {
        SecurityQuestionCheckOrReActivity check = Robolectric.setupActivity(SecurityQuestionCheckOrReActivity.class);
        // No questions were set for u1, so the check screen reports that and its OK button leads
        // into set mode.
        Wait.until(() -> message() != null && message().startsWith("您还没有设置密保问题"));
        press();
        assertTrue(shadowOf(check).getNextStartedActivity().getBooleanExtra("setNewQue", false));

        server.sessions.clear();
        // With sessions cleared, the check screen must go to LoginActivity instead.
        waitStarted(Robolectric.setupActivity(SecurityQuestionCheckOrReActivity.class), LoginActivity.class);
    }
}
