/*
 * Robolectric test, run with native graphics, of the QR scanner screen: the camera, the viewfinder
 * mask, frame decoding and closing on pause. The surface callback is invoked by hand to open the
 * camera and start the preview, and the Camera is taken from the CameraManager singleton through
 * its private field. Hand-built NV21 frames are then pushed through the preview callback until a
 * coded frame finishes the activity with the decoded text as its result.
 */
package com.mirario.ecampuspay.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirario.ecampuspay.qrscan.ViewfinderView;
import com.mirario.yau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import camera.CameraManager;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCameraActivityTest {

    @Test
    public void previewFrameWithCodeIsResultAndPauseClosesCamera() throws Exception {
        ActivityController<QRCameraActivity> controller = Robolectric.buildActivity(QRCameraActivity.class).setup();
        QRCameraActivity activity = controller.get();
        // Passing the preview view's holder to surfaceCreated opens the camera and starts the
        // preview.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        // dimmed outside the scan frame, clear inside
        ViewfinderView viewfinder = activity.getViewfinderView();
        Bitmap drawn = Bitmap.createBitmap(viewfinder.getWidth(), viewfinder.getHeight(), Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(drawn));
        Rect rect = CameraManager.get().getFramingRect();
        // Outside the scan frame the mask is black at alpha 0x60; at the centre of the framing
        // rectangle the pixel is fully transparent.
        assertEquals(0x60000000, drawn.getPixel(1, 1));
        assertEquals(0, drawn.getPixel(rect.centerX(), rect.centerY()));

        // NV21 frames of the preview size: white, and white with a QR code in the middle (in the scan frame)
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane plus a half-size interleaved chroma plane, so 1.5
        // bytes per pixel; 640x480 gives 460800 bytes.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 0xff);
        byte[] frame = blank.clone();
        BitMatrix code = new QRCodeWriter().encode("card:2024001", BarcodeFormat.QR_CODE, 120, 120);
        // Centres the 120x120 code, so the preview must be at least 120 pixels on each side.
        int left = (size.width - 120) / 2, top = (size.height - 120) / 2;
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                if (code.get(x, y)) {
                    // Dark modules go into the luma plane only, row by row, at row (top + y) and
                    // column (left + x).
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }

        // The blank frame decodes to nothing, after which the screen is expected to ask for
        // another frame.
        shadowCamera.invokePreviewCallback(blank);
        // no result from the blank frame: the next frame is asked for, and the code in it is the result
        Wait.until(() -> {
            // The coded frame is fed on every poll, so it reaches the callback once the screen has
            // asked for the next frame.
            shadowCamera.invokePreviewCallback(frame);
            return activity.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("card:2024001", shadowOf(activity).getResultIntent().getStringExtra("result"));
        // Exactly one toast is expected over the whole scan.
        assertEquals(1, ShadowToast.shownToastCount());

        // Pausing must stop the preview and release the camera.
        controller.pause();
        assertFalse(shadowCamera.isPreviewing());
        assertTrue(shadowCamera.isReleased());
    }
}
