/*
 * Keeps one process-wide camera controller, which init creates and get returns. It opens the
 * hardware camera onto a SurfaceHolder, toggles preview and hands single preview frames to a
 * caller's Handler. The framing rectangle is fixed in screen pixels at construction and rescaled
 * to preview coordinates when a frame is cropped. The calls run in this order: init, openDriver,
 * startPreview, then one requestPreviewFrame per frame wanted.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 相机管理：打开关闭相机、预览、取预览帧，扫描框
 */
public final class CameraManager {

    /**
     * Null until init runs, so get returns null before the first init; each later init replaces
     * the instance.
     */
    private static CameraManager cameraManager;

    private final int screenWidth;
    private final int screenHeight;
    private final Rect framingRect;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context, int width, int height, int maxWidth, int maxHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Clamps the requested size: width 800 with maxWidth 600 gives 600, and on a 1080-wide
        // screen left is (1080-600)/2 = 240.
        width = Math.min(width, maxWidth);
        height = Math.min(height, maxHeight);
        int left = (screenWidth - width) / 2;
        int top = (screenHeight - height) / 2;
        framingRect = new Rect(left, top, left + width, top + height);
    }

    /**
     * 扫描框大小 width x height（不超过 maxWidth x maxHeight），居中于屏幕
     */
    public static void init(Context context, int width, int height, int maxWidth, int maxHeight) {
        cameraManager = new CameraManager(context, width, height, maxWidth, maxHeight);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Only the first call opens the camera; later calls while it is open keep the original
            // holder.
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clearing the handler makes onPreviewFrame drop any frame that still arrives after
            // stopping.
            previewCallback.handler = null;
            previewing = false;
        }
    }

    /**
     * 取下一帧：handler 收到 what，obj 为帧数据（NV21），arg1/arg2 为预览宽高
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.what = what;
            // One-shot: the callback fires for a single frame, so callers must request again for
            // each frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * 帧中扫描框内的亮度数据（扫描框按屏幕与预览的比例换算到预览坐标）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = framingRect;
        // Scales by preview size over screen size with integer division: left 240 on a 1080 screen
        // with a 1920-wide preview gives 240*1920/1080 = 426.
        int left = rect.left * width / screenWidth;
        int top = rect.top * height / screenHeight;
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                rect.right * width / screenWidth - left, rect.bottom * height / screenHeight - top, false);
    }

    private static final class PreviewCallback implements Camera.PreviewCallback {

        Handler handler;
        int what;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler target = handler;
            if (target != null) {
                // Cleared before sending so each request delivers at most one message even if
                // another frame arrives.
                handler = null;
                Camera.Size size = camera.getParameters().getPreviewSize();
                target.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        }
    }

}
