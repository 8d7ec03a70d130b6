/*
 * Camera screen that scans a code and hands the decoded text back to the screen that started it.
 * onCreate sets a square scan box from the screen size and passes it to CameraManager.init. The
 * camera driver is opened only once the preview surface exists: at once in onResume if the surface
 * survived, otherwise from surfaceCreated. onPause stops the CaptureHandler and closes the driver,
 * so every resume must open it again. A non-empty result from handleDecode is returned under the
 * "result" extra with RESULT_OK, and the screen closes.
 */
package com.mirario.ecampuspay.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.mirario.ecampuspay.qrscan.ViewfinderView;
import com.mirario.yau.R;

import decoding.CaptureHandler;
import decoding.InactivityTimer;
import camera.CameraManager;
import util.EventRegistry;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描界面
 */
public class QRCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener{

    /**
     * Built in initCamera and set to null in onPause, so getHandler returns null while the camera
     * is closed.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * opening the camera now or waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on each resume, so CaptureHandler is always built with null formats and
     * character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;

    private View backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcapture);

        EventRegistry.register(this);

        backButton = findViewById(R.id.qrcode_back_btn);
        backButton.setOnClickListener(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     //屏幕宽度（像素）
        int height = metric.heightPixels;   //屏幕高度（像素）
        // Example: a 1080x1920 screen gives w=540 and h=960; both become 540, so the box is
        // square, and the values passed are 540, 540, 740, 740.
        int w = width/2;
        int h = height/2;
        if (w > h){
            w = h;
        }else{
            h = w;
        }
        //设置扫描框大小
        CameraManager.init(getApplication(), w, h, w+200, h+200);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // On the first resume the surface does not exist yet, so the activity registers for
        // surfaceCreated instead of opening the camera.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions need this type for a camera preview; newer ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is dropped so that initCamera builds a fresh one after the driver is
        // reopened.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
        EventRegistry.unregister(this);
    }

    public void handleDecode(String result) {
        inactivityTimer.onActivity();
        showResult(result);
    }

    private void showResult(String result) {
        // A null or empty result only shows a toast and leaves the scanner open.
        if (TextUtils.isEmpty(result) ) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "扫描结果："+result, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening the driver throws, the method returns without creating a handler, so no
            // decoding starts and no message is shown.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Keeps a single handler per open period if initCamera runs twice before onPause.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback repeats while the surface still
        // exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
        }
    }
}
