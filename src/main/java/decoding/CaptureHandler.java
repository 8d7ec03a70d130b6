/*
 * Runs the scan loop between the UI thread and a decode HandlerThread. The constructor sets reader
 * hints, starts the thread and the camera preview, and asks for one frame to be sent to the decode
 * handler. decode runs on that thread and posts the text or a failure back to this main-looper
 * handler. A failure requests the next frame, while a success passes the text to the activity.
 * quitSynchronously stops the preview, ends the thread and drops pending results.
 */
package decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.mirario.ecampuspay.activity.home.QRCameraActivity;
import com.mirario.ecampuspay.qrscan.ViewfinderResultPointCallback;

import camera.CameraManager;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描处理：取预览帧交给解码线程，识别出的文字回到界面，没识别出就取下一帧
 */
public final class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QRCameraActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureHandler(QRCameraActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so results reach the activity on the UI thread whichever
        // thread builds this.
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        // A null or empty format list falls back to QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The reader reports candidate points during decoding from the decode thread, which is why
        // ViewfinderView locks its point list.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        reader.setHints(hints);
        decodeThread.start();
        // Decode messages go to decode as a Handler.Callback; returning true marks them handled.
        // The reader is used only on this thread.
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        CameraManager.get().startPreview();
        // Only one frame is requested here; later frames are requested only after a failed decode.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.refreshViewfinder();
    }

    /**
     * 解码线程上：识别一帧
     */
    private boolean decode(Message message) {
        try {
            // Only ReaderException counts as a failed frame; other exceptions are not caught here.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(CameraManager.get()
                    .buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2)))).getText();
            obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(DECODE_FAILED).sendToTarget();
        } finally {
            // In finally, so reader state is cleared after both success and failure before the
            // next frame.
            reader.reset();
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            // No new frame is requested on success, so the loop stops here.
            activity.handleDecode((String) message.obj);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * 停止预览和解码线程，丢弃未处理的结果
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // quit followed by join waits until the decode thread has ended; an interrupt only cuts
        // the wait short.
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Removes results already queued, so a late one neither reaches the activity nor requests
        // another frame.
        removeCallbacksAndMessages(null);
    }

}
