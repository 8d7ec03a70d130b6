/*
 * Static wrappers over android.util.Log: the error methods log under one fixed app tag, the others
 * pass the caller's tag through.
 */
package logging;

import android.util.Log;

/** Log output through android.util.Log. */
public class Logger {

    private static final String TAG = "ecampuspay";

    /**
     * String.valueOf lets a null object be logged as "null".
     */
    public static void error(Object o) {
        Log.e(TAG, String.valueOf(o));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
