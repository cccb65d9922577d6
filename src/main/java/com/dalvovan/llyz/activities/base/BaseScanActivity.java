/*
 * Runs the scanning life cycle. onResume finds the preview surface and opens the camera at once if
 * the surface already exists; otherwise surfaceCreated opens it later, and onPause releases it.
 * Each preview frame goes through onPreviewFrame, which lets at most one frame at a time into a
 * single-thread decoder. decode reads only the mCropRect part that initCrop computed, and a hit is
 * posted back to the main looper. The decoding flag and lastResultTime are written on the decoder
 * thread and read in the frame callback, which is why both are volatile.
 */
package com.dalvovan.llyz.activities.base;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalvovan.llyz.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera scanning: preview frames are decoded with zxing off the main thread, and a found code
 * reaches handleDecode on the main thread. Where no camera opens, the scan goes to the external
 * scanner (IntentIntegrator), whose result the screens read in onActivityResult.
 */
public abstract class BaseScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected SurfaceView scanPreview = null;
    protected View scanCropView = null;
    protected View scanLine = null;
    protected View captureCropView = null;
    protected View scanBgView = null;
    protected Rect mCropRect = null;

    protected Camera camera;
    private boolean hasSurface = false;
    /**
     * True from the moment a frame is handed to the decoder until its decode returns; frames that
     * arrive in between are dropped, not queued.
     */
    private volatile boolean decoding = false;
    /** After a found code the same frames are not read again for a moment. */
    private volatile long lastResultTime = 0;
    /**
     * One worker thread, so decodes never overlap; onDestroy stops it.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void handleDecode(Result rawResult, Bundle bundle);

    /**
     * The crop frame in preview-frame coordinates, from scanCropView's place on the preview.
     */
    protected void initCrop() {
        // Returns and keeps the old rect until the camera is open and the preview is laid out
        // (width 0 before layout); while mCropRect is still null, decode reads the whole frame.
        // Example: a 1280x720 preview size on a 640x360 view gives sx = sy = 2, so a crop view at
        // (100, 50, 300, 250) becomes Rect(200, 100, 600, 500).
        if (scanCropView == null || scanPreview == null || camera == null || scanPreview.getWidth() == 0)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        float sx = (float) size.width / scanPreview.getWidth();
        float sy = (float) size.height / scanPreview.getHeight();
        mCropRect = new Rect((int) (scanCropView.getLeft() * sx), (int) (scanCropView.getTop() * sy),
                (int) (scanCropView.getRight() * sx), (int) (scanCropView.getBottom() * sy));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanPreview == null)
            scanPreview = (SurfaceView) findViewById(R.id.scan_surface);
        if (scanPreview == null)
            return;
        // hasSurface stays true across pause and resume when the surface was not destroyed, so the
        // camera is reopened here; otherwise surfaceCreated opens it once the holder reports the
        // surface.
        if (hasSurface)
            initCamera(scanPreview.getHolder());
        else
            scanPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, so the camera is freed whenever the screen leaves the
        // foreground; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        if (camera != null)
            return;
        try {
            // Camera.open throws RuntimeException when the camera cannot be opened and returns
            // null when there is no back camera; both cases end in the external scanner instead of
            // the preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            new IntentIntegrator(this).initiateScan();
            return;
        }
        try {
            // The preview size is known once the camera is open, so initCrop runs here. The
            // callback is set before startPreview so that the first frame already reaches
            // onPreviewFrame. Any failure releases the camera and falls back to the external
            // scanner.
            camera.setPreviewDisplay(holder);
            initCrop();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("BaseScanActivity", "camera", e);
            releaseCamera();
            new IntentIntegrator(this).initiateScan();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Example: a code found at t = 10000 ms makes every frame up to 11999 ms return here; the
        // frame at 12000 ms is decoded again.
        if (decoding || System.currentTimeMillis() - lastResultTime < 2000)
            return;
        decoding = true;
        // Read now, while the camera is open, because the decode task may run after releaseCamera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                decoding = false;
                if (result != null) {
                    lastResultTime = System.currentTimeMillis();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(result, null);
                        }
                    });
                }
            }
        });
    }

    /** The code in the crop frame of a YUV preview frame (the whole frame where the crop does not fit), or null. */
    private Result decode(byte[] data, int width, int height) {
        Rect rect = mCropRect;
        // A crop that is null, empty or reaches outside the frame is replaced by the whole frame.
        // For a 1280x720 frame, a crop with right at 1300 becomes Rect(0, 0, 1280, 720).
        if (rect == null || rect.isEmpty() || rect.right > width || rect.bottom > height || rect.left < 0 || rect.top < 0)
            rect = new Rect(0, 0, width, height);
        try {
            // Uses only the luminance plane inside the rect, without mirroring (false). zxing
            // throws NotFoundException when no code is found, and every exception here ends as
            // null, which onPreviewFrame ignores.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onPause.
        hasSurface = false;
    }
}
