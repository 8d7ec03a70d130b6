/*
 * Renders text as a square QR code or a CODE 128 barcode with ZXing, then copies the bit matrix
 * into a black-on-white ARGB bitmap.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码/条形码图片
 */
public class QrCodeEncoder {

    public static Bitmap encode(String text, int size) throws WriterException {
        return toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size));
    }

    /**
     * The two-size overload makes the barcode, the one-size overload the QR code.
     */
    public static Bitmap encode(String text, int w, int h) throws WriterException {
        return toBitmap(new Code128Writer().encode(text, BarcodeFormat.CODE_128, w, h));
    }

    private static Bitmap toBitmap(BitMatrix m) {
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: (x, y) sits at y * w + x, so (3, 2) in a 10-wide
                // matrix is index 23.
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
