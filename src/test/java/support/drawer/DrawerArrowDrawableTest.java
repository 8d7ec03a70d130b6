/*
 * Renders DrawerArrowDrawable at 24 by 24 with native graphics and samples the four PROBES pixels,
 * a pixel counting as inked when its alpha is at least 128. Progress 0 must ink the three bar ends
 * but not the arrow-head spot; progress 1 only the middle bar end and the arrow-head spot.
 */
package support.drawer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerArrowDrawableTest {

    // top bar end, middle bar end, bottom bar end, between top and middle bar near the left (arrow head)
    private static final int[][] PROBES = {{16, 6}, {16, 11}, {16, 16}, {7, 9}};

    @Test
    public void drawsThreeBarsAtStartAndArrowAtEnd() {
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(RuntimeEnvironment.getApplication());
        // style values: 24dp size (mdpi), 2dp bars 3dp apart, 18dp long, colour #757575
        assertEquals(24, drawable.getIntrinsicWidth());
        assertEquals(24, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, 24, 24);

        Bitmap bars = draw(drawable, 0);
        assertEquals("1110", inked(bars));
        assertEquals(0xff757575, bars.getPixel(16, 11));
        assertEquals("0101", inked(draw(drawable, 1)));
    }

    private static Bitmap draw(DrawerArrowDrawable drawable, float progress) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawable.setProgress(progress);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String inked(Bitmap bitmap) {
        StringBuilder s = new StringBuilder();
        for (int[] p : PROBES) {
            // Shifting right by 24 without sign takes the alpha byte, so 0xff757575 gives 255 and
            // '1', while a transparent pixel gives 0 and '0'.
            s.append(bitmap.getPixel(p[0], p[1]) >>> 24 >= 128 ? '1' : '0');
        }
        return s.toString();
    }
}
