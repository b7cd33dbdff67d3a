// Plain stand-in for BGA QRCode 1.3's QRCodeView, which no registry serves: the camera scanner is a device, so this view shows nothing and its camera reads only the text a run gives it; a picture handed in is decoded with zxing core.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * An empty FrameLayout where the camera preview would be. The flashlight calls do nothing; the
 * camera reads only the text of zalsaro.scan_text (see startSpot); decodeQRCode reads the code in a
 * picture off the main thread and reports its text with onScanQRCodeSuccess on the main thread, or
 * null when the picture holds none.
 */
public abstract class QRCodeView extends FrameLayout {
    private Delegate delegate;
    private boolean cameraOn, reported;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        reported = false;
    }

    /** With the camera on, reports once the text a run put in the setting zalsaro.scan_text, as the camera would. */
    public void startSpot() {
        final String text = System.getProperty("zalsaro.scan_text");
        if (!cameraOn || reported || text == null) {
            return;
        }
        reported = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            }
        });
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        delegate = null;
    }

    public void decodeQRCode(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(decode(bitmap));
            }
        }).start();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void report(final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        });
    }

    /** Told what the scanner found. */
    public interface Delegate {
        /** result is null when no code was found. */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
