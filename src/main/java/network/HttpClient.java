/*
 * Sends URL-encoded form POSTs through HttpURLConnection on a TaskRunner thread and hands each
 * result to the callback on the main thread. post schedules the work, send builds the body and
 * maps the outcome to an ApiResponse, and read drains the reply as UTF-8; the shared instance
 * holds no state.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import callback.ResponseCallback;
import http.ApiResponse;
import util.TaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** Form POSTs off the main thread; the answer comes back on the main thread as an ApiResponse. */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** params null = empty body; status 0 and no content when no answer comes. */
    public void post(final String url, final List<NameValuePair> params, final int timeoutSeconds,
            final ResponseCallback callback) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = send(url, params, timeoutSeconds);
                // The callback runs on the main looper, so it may touch views; a new Handler per
                // call is enough because it only posts once.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(response);
                    }
                });
            }
        });
    }

    private static ApiResponse send(String url, List<NameValuePair> params, int timeoutSeconds) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Each pair becomes name=value joined by '&', both URL-encoded, and a null value is
            // sent as empty text; for example (a, null) and (b, "x y") give a=&b=x+y.
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and reading time out after timeoutSeconds; for example 15 gives
            // 15000 ms.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null,
            // so content can be null even when a status is present.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new ApiResponse(status, in == null ? null : read(in));
        } catch (IOException e) {
            // Any I/O failure, timeouts included, becomes status 0 with null content instead of an
            // exception.
            return new ApiResponse(0, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
