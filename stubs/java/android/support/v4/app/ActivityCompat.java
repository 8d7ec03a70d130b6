package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's ActivityCompat (not served here): hands on to the platform call. */
public class ActivityCompat {

    /**
     * Unlike support-v4, this has no pre-API-23 path.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
