/*
 * Runs the scanner screen: one full-screen SurfaceView is both the content view and the camera's
 * preview target, and each preview frame goes to a ZXing QR reader until one decodes. The camera
 * is opened in onResume and released in onPause, while the surface comes and goes through the
 * SurfaceHolder callbacks. startPreview is called from both sides, and it only gets going once a
 * camera and a surface both exist. The decoded flag is shared across frames, so only the first
 * successful decode opens the dialog.
 */
package cn.norlenor.android.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.norlenor.android.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描: camera preview frames are decoded as QR codes and the first decoded text is shown in
 * the base dialog, whose close button finishes this screen.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "MipcaActivityCapture";

    private SurfaceView surfaceView;
    /**
     * True only between surfaceCreated and surfaceDestroyed; onResume checks it because the
     * surface can already exist when the activity returns from a pause.
     */
    private boolean hasSurface = false;
    private Camera camera = null;
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // open() throws when the camera is busy or unavailable, and the null left here makes
            // startPreview return without doing anything.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "no camera: " + e.getLocalizedMessage());
            camera = null;
        }
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared first so no further frame reaches onPreviewFrame for a
            // camera that is about to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Only the on-screen image is turned 90 degrees; the bytes handed to onPreviewFrame
            // keep the sensor's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "preview: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        onPreviewFrame(data, size.width, size.height);
    }

    /**
     * Decodes one frame whose first width*height bytes are the Y (luminance) plane, as in the
     * camera's NV21 preview format. Returns the text, or null when no QR code was found or a code
     * was already shown.
     */
    public String onPreviewFrame(byte[] data, int width, int height) {
        // Nothing here clears decoded, so once a code is found every later frame of this instance
        // returns null at once.
        if (decoded)
            return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            decoded = true;
            createSuccessDialog(text, new Runnable() {
                @Override
                public void run() {
                    finishActivity(null);
                }
            });
            return text;
        } catch (ReaderException e) {
            return null;
        }
    }
}
