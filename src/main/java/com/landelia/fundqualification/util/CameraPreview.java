/*
 * Opens the device camera when its surface is created, configures and starts a portrait preview,
 * and releases the camera when the surface is destroyed. surfaceCreated opens the camera, attaches
 * the holder and calls surfaceChanged itself. surfaceChanged picks the preview size whose aspect
 * best matches the view, chooses a focus mode by preference, sets JPEG pictures and starts the
 * preview. The previewing flag and camera field keep these callbacks in step.
 */
package com.landelia.fundqualification.util;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collection;

public final class CameraPreview implements SurfaceHolder.Callback {

    private SurfaceHolder holder = null;
    private Camera camera = null;
    private boolean previewing = false;
    private SurfaceView surfaceView;

    public CameraPreview(SurfaceHolder holder, SurfaceView surfaceView) {
        this.holder = holder;
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceView = surfaceView;
    }

    /**
     * Returns the first of desiredOrder that options contains, so earlier arguments win; returns
     * null when options is null or nothing matches.
     */
    private static String chooseValue(Collection<String> options, String... desiredOrder) {
        Log.i("Camera", "Supported values: " + options);
        String result = null;
        if (options != null) {
            for (String v : desiredOrder) {
                if (options.contains(v)) {
                    result = v;
                    break;
                }
            }
        }
        Log.i("Camera", "Settable value: " + result);
        return result;
    }

    public final Camera getCamera() {
        return camera;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null && surfaceView.isShown()) {
            try {
                surfaceView.setKeepScreenOn(true);
                // Each size's height over width is compared with the view's width over height,
                // matching the 90-degree display rotation set below; a 1080x1920 view gives
                // 0.5625, which 1920x1080 matches exactly.
                double ratio = (double) surfaceView.getWidth() / surfaceView.getHeight();
                Camera.Parameters params = camera.getParameters();
                Camera.Size bestSize = null;
                double minDiff = 0.0;
                for (Camera.Size size : params.getSupportedPreviewSizes()) {
                    if (bestSize == null) {
                        minDiff = Math.abs((double) size.height / size.width - ratio);
                        bestSize = size;
                        continue;
                    }
                    double aspectDiff = Math.abs((double) size.height / size.width - ratio);
                    int curWidth = bestSize.width;
                    int curDist = Math.abs(curWidth - InstanceHolder.instance.getScreenMax());
                    int newDist = Math.abs(size.width - InstanceHolder.instance.getScreenMax());
                    // The smaller aspect difference wins; on an exact tie the width closer to
                    // InstanceHolder.instance.getScreenMax() wins, e.g. 1920x1080 and 1280x720
                    // both differ by 0 for that view.
                    if (aspectDiff < minDiff || (aspectDiff == minDiff && newDist < curDist)) {
                        minDiff = aspectDiff;
                        bestSize = size;
                    }
                }
                if (bestSize != null) params.setPreviewSize(bestSize.width, bestSize.height);
                String focusMode = chooseValue(params.getSupportedFocusModes(),
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                        Camera.Parameters.FOCUS_MODE_AUTO);
                // Macro or EDOF is tried only when no continuous or auto mode is supported; if
                // this is still null, the current focus mode is left unchanged.
                if (focusMode == null) focusMode = chooseValue(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
                if (focusMode != null) params.setFocusMode(focusMode);
                params.setPictureFormat(ImageFormat.JPEG);
                camera.setParameters(params);
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (!previewing) {
            try {
                camera = Camera.open();
                // Camera.open() returns null on devices without a back-facing camera, so camera 0
                // is tried next.
                if (camera == null) camera = Camera.open(0);
                camera.setPreviewDisplay(this.holder);
                previewing = true;
                // Called directly so parameters are applied and the preview starts without waiting
                // for a size-change callback.
                surfaceChanged(this.holder, 0, 0, 0);
            } catch (Exception e) {
                Log.e("Camera", "Could not open camera", e);
                // On failure the camera is released and cleared while previewing stays false, so a
                // later surface creation tries again.
                if (camera != null) camera.release();
                camera = null;
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (previewing && camera != null) {
            try {
                // Cleared first so the flag resets even if a camera call below throws; the catch
                // still releases the camera.
                previewing = false;
                camera.cancelAutoFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ignored) {
                if (camera != null) camera.release();
                camera = null;
            }
        }
    }
}
