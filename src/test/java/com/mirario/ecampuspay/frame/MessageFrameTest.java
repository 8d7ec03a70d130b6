/*
 * Drives MessageFrame inside a Robolectric activity against a CampusServer on a loopback port.
 * setUp adds user u1 and maps the gid that IdGenerator yields for this app straight to u1 in the
 * server's sessions, so the frame's requests are answered without a login. Answers come back on
 * background threads, so every check goes through Wait.until, which runs the main looper until the
 * condition holds.
 */
package com.mirario.ecampuspay.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import campusserver.CampusServer;
import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.bean.MessageBean;

import http.ApiResponse;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import store.IdGenerator;
import support.Wait;
import util.AppConfig;
import util.AppFiles;

@RunWith(RobolectricTestRunner.class)
public class MessageFrameTest {

    private CampusServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new CampusServer().start();
        server.addUser("u1", "pw1", "张三");
        AppFiles.init(RuntimeEnvironment.getApplication());
        AppConfig.gid = new IdGenerator(RuntimeEnvironment.getApplication()).getGid();
        // Clearing this map later makes the server answer 401 for the same gid, which the second
        // test uses as an expired login.
        server.sessions.put(AppConfig.gid, "u1");
        AppConfig.serverUrl = server.url();
        // The flag is static and outlives each frame, so it is reset before every test; tests wait
        // for it to turn false to know a request has finished.
        MessageFrame.requesting = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MessageFrame open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageFrame frame = new MessageFrame();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, frame).commitNow();
        return frame;
    }

    private static String title(ListView list, int i) {
        return ((MessageBean) list.getItemAtPosition(i)).getTitle();
    }

    /**
     * The server pages ten messages, newest first: with 25 messages page 1 holds t25 to t16, page
     * 2 t15 to t6, and page 3 the last five, reporting nextPage 3 because nothing follows.
     */
    @Test
    public void listsPagesRefreshReplacesLoadMoreAppendsOnce() {
        for (int i = 1; i <= 25; i++) {
            server.addMessage("u1", "t" + i, "c" + i);
        }
        MessageFrame frame = open();
        ListView list = frame.pullDownView.getListView();
        Wait.until(() -> list.getCount() == 10);
        assertEquals("t25", title(list, 0));
        list.setSelection(9);
        Wait.until(() -> list.getCount() == 20);
        list.setSelection(19);
        Wait.until(() -> list.getCount() == 25);
        assertEquals("t1", title(list, 24));
        // Asking again for page 3 must not append its five rows a second time.
        frame.onLoadMore(); // the last page once more
        Wait.until(() -> !MessageFrame.requesting);
        assertEquals(25, list.getCount());

        server.addMessage("u1", "new", "c");
        list.setSelection(0);
        Wait.until(() -> list.getFirstVisiblePosition() == 0);
        long t = SystemClock.uptimeMillis();
        // Each row is an action and a y; all events share down time t and x 100, dragging from y
        // 50 to 400 on a list scrolled to the top.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}};
        for (int[] e : pull) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        Wait.until(() -> "new".equals(title(list, 0)));
        // The refresh replaces the list with page 1 of the 26 messages instead of adding to it.
        assertEquals(10, list.getCount());
        // A 200 answer without a list leaves the loaded messages in place.
        new MessageListCallback(frame).callback(new ApiResponse(200, "{}")); // no list: the page stays
        assertEquals(10, frame.messages.size());
    }

    @Test
    public void emptyBadAnswerAndExpiredLogin() {
        MessageFrame frame = open();
        Wait.until(() -> "没有查询到消息".equals(frame.emptyText.getText().toString()));
        new MessageListCallback(frame).callback(new ApiResponse(200, "<html>"));
        assertEquals("数据解析出错", frame.emptyText.getText().toString());

        server.sessions.clear();
        frame.emptyText.performClick();
        Wait.until(() -> !MessageFrame.requesting);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsCachedPageOrNoNetwork() {
        server.addMessage("u1", "t1", "c1");
        open();
        File cache = AppFiles.getUserFile(AppConfig.gid, "message");
        // The cache file is written after the answer arrives, so the test waits for it before
        // going offline.
        Wait.until(() -> cache.length() > 0);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ListView list = open().pullDownView.getListView();
        Wait.until(() -> list.getCount() == 1);
        assertEquals("t1", title(list, 0));

        cache.delete();
        MessageFrame frame = open();
        Wait.until(() -> "网络未开启".equals(frame.emptyText.getText().toString()));
    }
}
