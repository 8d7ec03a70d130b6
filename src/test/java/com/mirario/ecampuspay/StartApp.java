/*
 * Boots the app once for a visual check and keeps the server running only for the duration of the
 * test; the rendered first screen is the output, and nothing is asserted.
 */
package com.mirario.ecampuspay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import campusserver.CampusServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import util.AppConfig;

/**
 * The start: the campus server stand-in on a loopback port, then MainActivity on Robolectric's phone; the first
 * screen is written to target/start.png (or -Dstart.png=PATH). Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CampusServer server = new CampusServer().start();
        // The URL must be set before MainActivity is built so that its first requests reach this
        // server.
        AppConfig.serverUrl = server.url();
        System.out.println("campus server at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's 1080x1920 size gives every view its
        // bounds before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen written to " + file.getAbsolutePath());
        server.stop();
    }
}
