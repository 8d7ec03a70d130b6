/*
 * Reads and sets the system brightness mode and level through Settings.System, and sets a single
 * window's brightness through its layout params without changing the system value.
 */
package util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度
 */
public class BrightnessUtils {

    /**
     * Falls back to 0 when the setting cannot be read.
     */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static boolean isAutoBrightness(ContentResolver resolver) {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Writing Settings.System needs the write-settings permission granted to the app.
     */
    public static void setAutoBrightnessOff(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setAutoBrightnessOn(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a fraction from 0 to 1, so a 0 to 255 level is scaled: 128 gives
        // about 0.5.
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
