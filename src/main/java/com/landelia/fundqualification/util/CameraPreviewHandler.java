package com.landelia.fundqualification.util;

import android.hardware.Camera;

/**
 * Keeps the camera focusing: starts an auto-focus at once, and after each focus waits 2 s
 * (DelayTask) and focuses again.
 */
public final class CameraPreviewHandler implements Camera.AutoFocusCallback {
    private Camera camera;

    public CameraPreviewHandler(Camera camera) {
        this.camera = camera;
        try {
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        try {
            new DelayTask(this, (byte) 0).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on DelayTask's worker thread when the wait is over.
     */
    final void onDelayFinished() {
        try {
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
