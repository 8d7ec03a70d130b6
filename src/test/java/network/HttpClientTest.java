/*
 * Binds a ServerSocket to a free port and closes it at once, so nothing listens there, then posts
 * /login to that port; the callback, delivered through the main looper that Wait.until runs, must
 * get an ApiResponse with status 0 and null content.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import http.ApiResponse;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void noAnswerGivesStatusZero() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiResponse[] got = new ApiResponse[1];
        HttpClient.getInstance().post("http://127.0.0.1:" + port + "/login", null, 5, obj -> got[0] = (ApiResponse) obj);
        Wait.until(() -> got[0] != null);
        assertEquals(0, got[0].getStatusCode());
        assertNull(got[0].getContent());
    }
}
