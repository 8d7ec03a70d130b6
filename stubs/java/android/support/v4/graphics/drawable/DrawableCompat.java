package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Stand-in for support-v4's DrawableCompat (not served): getLayoutDirection only, handed on to the platform. */
public final class DrawableCompat {

    /**
     * Unlike support-v4, this has no fallback below API 23.
     */
    public static int getLayoutDirection(Drawable drawable) {
        return drawable.getLayoutDirection();
    }

}
